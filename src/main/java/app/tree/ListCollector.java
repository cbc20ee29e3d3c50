/*
 * Collects integer-record and axis-group label tables in arrival order. On flush it writes a
 * heading, then one numbered section per table, to a MultiSink. Each add returns the table's
 * 1-based position in its own list. Flush clears both lists, so numbering restarts at 1 for the
 * next batch. The node paths passed to the add methods are ignored; only the tables are kept.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListCollector extends Collector {
	private final List<LabelSet> intRows;
	private final List<AxisLabelSet> keyRows;
	private final MultiSink output;
	private final SignatureVisitor sink;

	ListCollector(MultiSink output) {
		this.intRows = new ArrayList<LabelSet>();
		this.keyRows = new ArrayList<AxisLabelSet>();
		this.sink = null;
		this.output = output;
	}

	@Override
	public int addIntTable(List<TreeNode2> nodes, LabelSet table) {
		if (table == null)
			return 0;
		intRows.add(table);
		return intRows.size();
	}

	@Override
	public int addKeyTable(List<TreeNode2> nodes, AxisLabelSet table) {
		if (table == null)
			return 0;
		keyRows.add(table);
		return keyRows.size();
	}

	@Override
	public void flush() {
		flush(null);
	}

	@Override
	public void flush(ReferenceFormatter formatter) {
		// When both lists are empty nothing is written, not even the heading.
		if (intRows.size() == 0 && keyRows.size() == 0)
			return;

		String heading = TextUtil.apply(strings[0], TextCase.Sentence);
		writeLine(heading);

		renderIntTables(intRows);
		renderKeyTables(keyRows);

		// The lists are cleared only after output finishes, so an exception while rendering leaves
		// the tables in place.
		finish();
		this.intRows.clear();
		this.keyRows.clear();
	}

	private void renderIntTables(List<LabelSet> rows) {
		if (rows.isEmpty())
			return;

		// Section titles use the 1-based index, so the first table is formatted with 1 and the
		// second with 2.
		for (int index = 0; index < rows.size(); index++) {
			LabelSet table = rows.get(index);
			String parent = String.format(strings[2], index + 1);
			Iterator<Record> it = table.records().iterator();
			while (it.hasNext()) {
				Record record = it.next();
				String label2 = table.label(record);

				// Records whose label is null or empty produce no line at all.
				if (label2 != null && label2.length() > 0) {
					String combined = record.getTitle() + strings[3] + label2;
					this.output.writeRange(1, -1, parent, combined);
				}
			}
			// The sink is flushed after each table, not once at the end.
			this.output.flushAll();
		}
	}

	private void renderKeyTables(List<AxisLabelSet> rows) {
		if (rows.isEmpty())
			return;

		// Key tables are numbered separately from integer tables and start again at 1.
		for (int index = 0; index < rows.size(); index++) {
			AxisLabelSet table = rows.get(index);
			String parent = String.format(strings[4], index + 1);
			Iterator<NodeGroup> it = table.groups().iterator();
			while (it.hasNext()) {
				NodeGroup group = it.next();
				String label2 = table.label(group);

				if (label2 != null && label2.length() > 0) {
					String combined = group.getName() + strings[1] + label2;
					this.output.writeRange(1, -1, parent, combined);
				}
			}
			this.output.flushAll();
		}
	}

	/**
	 * Ends the run through the visitor when one is set; otherwise flushes the MultiSink.
	 */
	private void finish() {
		if (this.sink != null) {
			this.sink.finishBuffer();
		} else {
			this.output.flushAll();
		}
	}

	/**
	 * The heading goes to a new upper-styled visitor buffer when a visitor is set, else it is
	 * written as a footer on the MultiSink.
	 */
	private void writeLine(String message) {
		if (this.sink != null) {
			Element2 buffer = this.sink.newTextBuffer();
			buffer.appendStyled(message, TokenFlags.UPPER);
			this.sink.attachBuffer(buffer);
		} else {
			this.output.writeFooter(message);
		}
	}

	/**
	 * Indexed by the render code: 0 is the heading, 2 and 4 are section title formats, 3 joins a
	 * record title to its label and 1 joins a group name to its label.
	 */
	private static final String[] strings;
	// Decodes the string table from two parts: length-prefixed chunks, each XORed with the part's key.
	static {
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int pos = -1;
		int key = 68;
		boolean secondPart = false;
		while (dataLength > 0) {
			pos++;
			// After the first chunk, each chunk's length is read from the character just before
			// it, which the increment above steps past.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 23;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 118;
						break;
				}
				// The per-character mask repeats with period 7 and is combined with the current
				// part's key.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 2;
			pos = -1;
			key = 117;
			secondPart = true;
		}
		strings = decoded;
	}
}
