/*
 * Contract for collectors that gather label tables and write them out on flush; the format type
 * chooses the concrete collector.
 */
package app.tree;

import java.util.List;

public abstract class Collector {
	/**
	 * Format 2 gives a TreeCollector and 3 gives a ListCollector; any other value returns null, so
	 * callers must check the result.
	 */
	public static Collector create(MultiSink output, int formatType) {
		if (formatType == 2)
			return new TreeCollector(output);
		if (formatType == 3)
			return new ListCollector(output);
		return null;
	}

	abstract int addIntTable(List<TreeNode2> nodes, LabelSet table);
	abstract int addKeyTable(List<TreeNode2> nodes, AxisLabelSet table);

	abstract void flush();
	abstract void flush(ReferenceFormatter formatter);
}
