/*
 * Builds a forest keyed by TreeNode2 paths and hangs each added table on the node at the end of
 * its path. On flush it sets depths, writes a heading, then renders each node depth-first. Each
 * node's label is indented half a unit per level, with its table rows below it. Output goes to a
 * SignatureVisitor when built with one, otherwise to a MultiSink. After rendering, the output is
 * finished and the forest cleared.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TreeCollector extends Collector {
	private final List<TreeNode3> roots;
	private final MultiSink output;
	private final SignatureVisitor sink;

	TreeCollector(MultiSink output) {
		this.roots = new ArrayList<TreeNode3>();
		this.sink = null;
		this.output = output;
	}

	public TreeCollector(SignatureVisitor sink) {
		this.roots = new ArrayList<TreeNode3>();
		this.sink = sink;
		this.output = null;
	}

	@Override
	public int addIntTable(List<TreeNode2> nodes, LabelSet table) {
		// Always returns -1. A later table for the same path replaces the earlier payload, even
		// one of the other table kind.
		if (table != null)
			descend(nodes, 0, this.roots).payload = table;
		return -1;
	}

	@Override
	public int addKeyTable(List<TreeNode2> nodes, AxisLabelSet table) {
		if (table != null)
			descend(nodes, 0, this.roots).payload = table;
		return -1;
	}

	/**
	 * Walks the path from index and reuses the node at each level whose item is the same TreeNode2
	 * object (reference comparison, not equals), creating one when absent. It returns the node for
	 * the last path element. For example, adding [a,b] then [a,c] shares root a, which gets
	 * children b and c. An empty path fails at nodes.get(0).
	 */
	private TreeNode3 descend(List<TreeNode2> nodes, int index, List<TreeNode3> level) {
		TreeNode2 needle = nodes.get(index);

		TreeNode3 parent = null;
		for(TreeNode3 p : level) {
			if (p.item == needle)
				parent = p;
		}
		if (parent == null) {
			parent = new TreeNode3(needle, null);
			level.add(parent);
		}

		if (nodes.size() > index + 1)
			return descend(nodes, index + 1, parent.children);
		return parent;
	}

	@Override
	public void flush() {
		flush(null);
	}

	@Override
	public void flush(ReferenceFormatter formatter) {
		if (this.roots.size() == 0)
			return;

        // Depths are recomputed from the roots on every flush because descend leaves them unset.
        for (TreeNode3 parent : this.roots)
            TreeNode3.setDepth(parent, 0);

		String heading = TextUtil.apply(strings[0], TextCase.Sentence);
		writeLine(heading);

		for (TreeNode3 root : this.roots)
			renderNode(root, formatter);

		finish();
		this.roots.clear();
	}

	private void renderNode(TreeNode3 parent, ReferenceFormatter formatter) {
		TreeNode2 node = parent.item;
		int level = parent.depth;

		// Without a formatter the node's toString is used.
		String label2 = (formatter == null) ? node.toString() : formatter.format(node);
		// A node at depth 2 is written at 1.0; its table's record lines then go at 1.5 and its
		// labels at 2.0.
		writeSpaced(label2, level * 0.5);

		if (parent.payload != null) {
			// The two type checks are independent; a payload of neither type renders nothing.
			if (parent.payload instanceof LabelSet)
				renderIntTable((LabelSet)parent.payload, level * 0.5);
			if (parent.payload instanceof AxisLabelSet)
				renderKeyTable((AxisLabelSet)parent.payload, level * 0.5);
		}

		for (TreeNode3 child : parent.children)
			renderNode(child, formatter);
	}

	private void renderIntTable(LabelSet table, double depth) {
		Iterator<Record> it = table.records().iterator();
		while (it.hasNext()) {
			Record record = it.next();
			String label2 = table.label(record);
			if (label2 != null && label2.length() > 0) {
				// The record is written by its string form; the label may break into several lines
				// in renderText.
				renderText(depth + 0.5, record + "");
				renderText(depth + 1, label2);
			}
		}
	}

	private void renderKeyTable(AxisLabelSet table, double depth) {
		Iterator<NodeGroup> it = table.groups().iterator();
		while (it.hasNext()) {
			NodeGroup group = it.next();
			String label2 = table.label(group);
			if (label2 != null && label2.length() > 0) {
				renderText(depth + 0.5, group + "");
				renderText(depth + 1, label2);
			}
		}
	}

	private void renderText(double depth, String label2) {
		if (label2 == null || label2.length() == 0)
			return;
		// String.split treats the separator as a regular expression; empty pieces are dropped, so
		// adjacent separators give no blank lines.
		String [] messages = label2.split(strings[1]);
		for (String message : messages) {
			if (message.length() > 0)
				writeSpaced(message, depth);
		}
	}

	private void finish() {
		if (this.sink != null) {
			this.sink.finishBuffer();
		} else {
			this.output.flushAll();
		}
	}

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
	 * Indented text goes to the visitor as a labelled entry when one is set, else to the MultiSink
	 * as a repeated write.
	 */
	private void writeSpaced(String message, double level) {
		if (this.sink != null)
			this.sink.visitLabelled(level, message);
		else
			this.output.writeRepeated(level, message);
	}

	private static final String[] strings;
	// Decodes the string table: length-prefixed chunks, each XORed with a fixed key.
	static {
		// Two entries: 0 is the heading and 1 is the split pattern used by renderText.
		String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int pos = -1;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 19;
						break;
				}
				chars[j] = (char) (chars[j] ^ (73 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// This table has a single part, so decoding stops once the data is used up.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
