/*
 * Builds a lookup over a list of Node3 groups and splits members out of groups until no checked
 * group can reach itself through module links. The constructor indexes every node by its item in
 * objectToNode and every module in vertexToNode, then runs the cycle breaking at once.
 * Node3.computeSuccessors and computeReachable call back into vertexMap and nodeFor to resolve
 * link targets, and cache what they find until breakCycles clears the caches at the start of each
 * round. Each round moves at most one member into a new single-module node appended to the shared
 * list, then recurses. It stops when no cyclic group is found or the group found has no member
 * whose link lands in its reachable set.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CycleRemover {
	private List<Node3> nodes;
	private Map<ModuleNode, Node3> vertexToNode;
	private Map<Object, Node3> objectToNode;

	public CycleRemover(List<Node3> list) {
		vertexToNode = new HashMap<>();
		objectToNode = new HashMap<>();
		nodes = list;
		for (Node3 node : list) {
			objectToNode.put(node.getItem(), node);
			// A loose vertex, meaning a module without a child list, maps to its own node; pinned
			// vertices and bookmarks map each flattened leaf member to the containing node
			// instead.
			if (node.isVertex() && !node.isPinned()) {
				ModuleNode vertex = (ModuleNode) node.getItem();
				vertexToNode.put(vertex, node);
			} else {
				for (ModuleNode vertex : node.getMembers()) {
					vertexToNode.put(vertex, node);
				}
			}
		}
		// The list passed in is kept, not copied, so the nodes added by splitting also appear in
		// the caller's list.
		breakCycles();
	}

	// Repeatedly splits a member out of a node that can reach itself until no such node is left.
	private void breakCycles() {
		// A split changes group membership, so cached reachable sets from the previous round would
		// still route through the old grouping.
		for (Node3 node : nodes) {
			node.clearCache();
		}
		Node3 cyclic = null;
		for (Node3 node : nodes) {
			// Loose vertices are skipped; only groups (bookmarks and pinned vertices) are tested
			// for reaching themselves.
			if (node.isVertex() && !node.isPinned()) {
			} else {
				if (node.computeReachable(this).contains(node)) {
					cyclic = node;
					break;
				}
			}
		}
		if (cyclic != null) {
			// Example: group G holds a and b, a links to c in group H, and H links back to b; G's
			// reachable set then holds H and G, so a is chosen and moved into its own node.
			ModuleNode member = findReversible(cyclic);
			if (member != null) {
				DebugLog.logPair(messages[1], (Object) member.toString());
				cyclic.removeMember(member);
				Node3 split = new Node3(member);
				nodes.add(split);
				objectToNode.put(member, split);
				vertexToNode.put(member, split);
				// Each split adds one level of recursion.
				breakCycles();
			}
		}
	}

	/**
	 * Returns the first member, in member order, with any outgoing link whose target's node is in
	 * the reachable set, which includes the group itself when it is cyclic; returns null when no
	 * member qualifies.
	 */
	private ModuleNode findReversible(Node3 node) {
		Set reachable = node.computeReachable(this);
		for (ModuleNode member : node.getMembers()) {
			for (ModuleNode target : member.getOutgoingLinks().keySet()) {
				if (reachable.contains((Node3) vertexToNode.get(target))) {
					return member;
				}
			}
		}
		return null;
	}

	/**
	 * A ModuleNode is found only by node item, so a module that is only a member gets null here;
	 * VariantWeights resolve through their destination, and any other type is logged and gives
	 * null.
	 */
	Node3 nodeFor(Object item) {
		if (item instanceof ModuleNode) {
			return objectToNode.get(item);
		} else if (item instanceof VariantWeights) {
			VariantWeights weights = (VariantWeights) item;
			return objectToNode.get(weights.getDestination());
		} else {
			DebugLog.logPair(messages[0], item.getClass());
		}
		return null;
	}

	Map<ModuleNode, Node3> vertexMap() {
		return vertexToNode;
	}

	public List<Node3> getNodes() {
		return nodes;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Node3 node : nodes) {
			builder.append(node.toString()).append('\n');
		}
		return builder.toString();
	}

	private static final String[] messages;

	// Decodes the encoded string table.
	static {
		final String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = "".length();
		int chunkLength = 18;
		int position = -1;
		for (; length > 0;) {
			final char[] chars = source.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= (21 ^ ((index % 7 != 0) ? ((index % 7 != 1) ? ((index % 7 != 2) ? ((index % 7 != 3) ? ((index % 7 != 4) ? ((index % 7 != 5) ? 101 : 28) : 99) : 121) : 54) : 111) : 81));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = source.charAt(position);
				continue;
			}
			break;
		}
		messages = decoded;
	}
}
