/*
 * For each node group in the context's selection, a fresh MultiSink writes the group's name as a
 * header, then its level.
 */
package app.tree;

import java.util.Set;

class TypeDocWriter {
	static void generate(ActionContext context) {
		Set<NodeGroup> selection = context.selectNodes(context.getNodeSelection());
		for (NodeGroup node : selection) {
			writeType(node, context);
		}
	}

	private static void writeType(NodeGroup node, ActionContext context) {
		// A new writer is built for every group, so nothing written for one group is shared with
		// the next.
		MultiSink writer = new MultiSink(context);
		writer.writeHeader(node.toString());
		writer.writeRepeated(2.0, node.getLevel().toString());
	}
}
