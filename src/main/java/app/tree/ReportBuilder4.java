package app.tree;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportBuilder4 {
	private static final PrefixRegistry registry;
	private final Catalog source;
	private final Map<Node, Rating> values = new HashMap<>();
	private final BitSet visited = new BitSet();
	private final Map<Integer, String> labels = new HashMap<>();
	private final NodeGroup context;
	private Node current;
	private NodeValueIndex tracker;
	private ItemList filter;

	public ReportBuilder4(Catalog source, NodeGroup context, ItemList filter) {
		this.source = source;
		this.context = context;

		if(source == null) return;

		filter.setContext(context);
		if(filter.isEmpty()) return;

		analyze(filter, context.context.getOrCreateHolder(context, source));
	}

	public void analyze(ItemList list, RuleContext current) {
		String currentPath = Node.getCurrentPath();
		if(list.isEmpty()) return;
		tracker = new NodeValueIndex(ResourceHub.getDefaultCatalog(), context, list);

		// First pass; the iterator is only restarted once it has run out
		Iterator<Node> iterator = source.getItems().iterator();
		while(true) {
			if(iterator.hasNext()) {
				visitNode(iterator.next(), list, 0.5, current);
				if(currentPath != null) break;
				continue;
			}
			iterator = source.getItems().iterator();
			break;
		}

		while(iterator.hasNext()) {
			visitNode(iterator.next(), list, 0.5, current);
			if(currentPath != null) break;
		}
	}

	private void visitNode(Node tr, ItemList list, double weight,
		RuleContext rctx) {
		RouteUtil.computeRoute(this, tr, list, weight, rctx);
	}

	public void recordValue(Node tr, Rating rt0) {
		ConfigNode cg = tr.getBody();
		registry.log(cg, rt0);
		Rating rt1 = values.get(cg);
		values.put(cg, Rating.max(rt1, rt0));
	}

	public boolean isVisited(TreeNode2 nd) {
		return visited.get(nd.getIndex());
	}

	public boolean hasLabel(Node tr) {
		String label = labels.get(tr.getIndex());
		return label != null && !label.isEmpty();
	}

	public String getLabel(Node tr) {
		String label = labels.get(tr.getIndex());
		return label == null ? "" : label;
	}

	public Rating resolve(TreeItem2 tr) {
		return tracker.get(tr);
	}

	public Rating getValue(Node tr) {
		return tr == null ? null : values.get(tr);
	}

	public Node getCurrent() {
		return current;
	}

	private static ItemList createFilter(Workspace ws) {
		CandidateSolver cv = ws.getRenderer();
		return new ItemList(cv.getCandidates());
	}

	public ReportBuilder4(Catalog source, NodeGroup context) {
		this(source, context, createFilter(context.getOwner()));
	}

	public void setFilter(ItemList filter) {
		this.filter = filter;
	}

	static {
		// Decodes the string table, stored as blocks of length-prefixed parts
		String[] decoded = new String[4];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\b';
		int key = 91;
		boolean lastBlock = false;
		int pos = -1;

		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
					case 0: mask = 38; break;
					case 1: mask = 59; break;
					case 2: mask = 115; break;
					case 3: mask = 55; break;
					case 4: mask = 11; break;
					case 5: mask = 80; break;
					default: mask = 93; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			} while(j < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}

			if(lastBlock) break;
			data = "";
			dataLength = data.length();
			partLength = '\u0005';
			key = 80;
			lastBlock = true;
			pos = -1;
		}

		registry = new PrefixRegistry();
		registry.register(decoded[1], decoded[3]);
		registry.register(decoded[0], decoded[2]);
	}
}
