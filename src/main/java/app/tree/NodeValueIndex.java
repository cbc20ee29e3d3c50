package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Keeps track of the maximum disposition for each node in a tree.</p>
 */
public class NodeValueIndex {
	private final NodeTree graph;
	private final NodeGroup root;
	private final Map<TreeItem2, Rating> valueByNode = new HashMap<>();
	
	/**
	 * Builds the index using the default rows of the root's owning workspace.
	 * @see #NodeValueIndex(NodeTree, NodeGroup, ItemList)
	 */
	public NodeValueIndex(NodeTree tree, NodeGroup levels) {
		this(tree, levels, defaultFilter(levels.getOwner()));
	}
	
	/**
	 * Builds the index from the given rows. Nothing is indexed when the
	 * rows report empty after selecting the root.
	 * @param tree
	 * @param levels The hierarchical structure to hold the entries.
	 * @param rows The rows to index.
	 */
	public NodeValueIndex(NodeTree tree, NodeGroup levels, ItemList rows) {
		graph = tree;
		root = levels;
		rows.setContext(levels);
		if(rows.isEmpty()) {
			return;
		}
		indexAll(rows);
	}
	
	/**
	 * Creates a default filter for building an index.
	 * @param workspace The workspace.
	 * @return The default filter.
	 */
	private static ItemList defaultFilter(Workspace workspace) {
		if(Display.isPro()) {
			CandidateSolver compilation = workspace.getPrinter();
			return new ItemList(compilation.getCandidates());
		} else {
			CandidateSolver model = workspace.getRenderer();
			return new ItemList(model.getCandidates());
		}
	}

	/**
	 * Routes every child node of the tree through the given rows.
	 * @param distribution
	 */
	private void indexAll(ItemList distribution) {
		CashFlow plans = Fee.feeFor(distribution);
		for(TreeItem2 node : graph.getChildNodes()) {
			routeNode(node, distribution, plans);
		}
	}

	/**
	 * Combines the given disposition with the currently
	 * mapped one and keeps the maximum.
	 */
	public void put(TreeItem2 node, Rating disposition) {
		if(node.getText().equals(messages[0])) {
			DebugLog.logPair(messages[1], node.getText());
		}
		if(node.getText().equals(messages[3])) {
			DebugLog.logPair(messages[2], node.getText());
		}
		Rating replaced = get(node);
		valueByNode.put(node, Rating.max(replaced, disposition));
	}

	/**
	 * Returns the mapped disposition value for a given node.
	 * May be null if no such entries were originally specified.
	 */
	public Rating get(TreeItem2 node) {
		if(node == null) {
			return null;
		} else if(node instanceof ClauseWrapper) {
			TreeItem2 dest = ((ClauseWrapper)node).getTarget();
			if(dest == null) {
				return null;
			} else {
				return get(dest);
			}
		}
		return valueByNode.get(node);
	}

	/**
	 * Delegates routing of a single node to RouteUtil.
	 */
	private void routeNode(TreeItem2 node, ItemList rows,
		CashFlow plans) {
		RouteUtil.buildRoute(this, node, rows, plans);
	}

	/**
	 * Returns the root group of this index.
	 */
	public NodeGroup getRoot() {
		return root;
	}
	
	private static final String[] messages;

	// Decodes the string table from two length-prefixed blocks.
	static {
		String[] decoded = new String[4];
		Arrays.fill(decoded, "");

		int index = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 9;
		int offset = -1;
		while (length > 0) {
			++offset;
			decoded[index++] = decode(data.substring(offset, offset + chunkLength), 125);
			offset += chunkLength;
			if(offset >= length) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		data = "";
		length = data.length();
		chunkLength = 11;
		offset = -1;
		while (length > 0) {
			++offset;
			decoded[index++] = decode(data.substring(offset, offset + chunkLength), 67);
			offset += chunkLength;
			if(offset >= length) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		messages = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch(pos % 7) {
			case 0:
				mask = 36;
				break;
			case 1:
				mask = 93;
				break;
			case 2:
				mask = 67;
				break;
			case 3:
				mask = 92;
				break;
			case 4:
				mask = 106;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 40;
				break;
			}
			chars[pos] = (char)(chars[pos] ^ (key ^ mask));
			++pos;
		} while(pos < chars.length);
		return new String(chars).intern();
	}
}
