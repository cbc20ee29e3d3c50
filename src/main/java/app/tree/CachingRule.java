package app.tree;

import java.util.Arrays;
import java.util.List;

public class CachingRule
extends ScoreEvaluator2 {
	private final NodeVisitor delegate;

	private final NodeGroup ruleType;
	private final RenameMapper matcher;
	private final AccessManager lookup;
	private final ResultCache resultCache
		= new ResultCache();
	private final Catalog config;
	private final EntryView context;
	private final String label;
	private ReportBuilder4 matchCache;
	private ItemList filters;
	private final TagHandler renderer;
	private boolean disabled = false;

	public CachingRule(EntryView neCompile) {
		this(neCompile, null);
	}
	/**
	 *
	 * @param filters not null to filter elements, null for full check
	 */
	public CachingRule(EntryView neCompile, ItemList filters) {
		super(neCompile.getOwner());
		context = neCompile;
		ruleType = neCompile.getRuleType();
		config = neCompile.getConfig();
		this.filters = filters;
		if (config.isOrphan()) {
			DebugLog.info(messages[2]);
		}
		label = String.format(messages[1],
				config.getName(), ruleType.getName());
		delegate = new NodeVisitor(EntryView.asColumns(neCompile), filters);
		matcher = root.getHistory();
		lookup = root.getZones();
		renderer = TagHandler.create(this);
	}

	@Override
	public String toString() {
		return label;
	}

	/** The colour of the entry's box between the bounds (see NodeVisitor.evaluateBounds); null without bounds. */
	public BoxColor colorFor(Node item, Bounds bounds) {
		TreeItem2 branch = item.getBranch();
		return branch == null ? null : delegate.evaluateBounds(branch, bounds);
	}

	@Override
	public boolean isApplicable(Node item) {
		if (item == null) {
			return false;
		}
		if (item.isPinned()) {
			return false;
		}
		if (item.asBranchOrNull() != null) {
			return isApplicable(item.getBody()); // ??? what if over some AND some under
		}
		if (renderer != null) {
			String t = renderer.renderTag(item);
			return t != null && !t.isEmpty();
		} else {
			return getCounter().hasLabel(item);
		}
	}

	@Override
	public String labelOf(Node item) {
		if (item == null) {
			return "";
		}
		if (item.isPinned()) {
			return "";
		}
		if (item.asBranchOrNull() != null) {
			return labelOf(item.getBody()); // ??? what if over some AND some under
		}
		ConfigNode body = item.getBody();
		if (renderer != null) {
			return renderer.renderTag(body);
		} else {
			return getCounter().getLabel(item);
		}
	}

	@Override
	public ReportBuilder4 getCounter() {
		boolean rls = Evaluator.isRelease();
		if (matchCache == null) {
			if (filters == null) {
				matchCache = ruleType.getResolved(config);
				if (rls) {
					return matchCache;
				}
			}
			matchCache = new ReportBuilder4(config, ruleType, filters);
		}
		return matchCache;
	}

	@Override
	public TagHandler getReporter() {
		return renderer;
	}

	@Override
	public Rating evaluate3(TreeNode2 node) {
		TreeItem2 branch = node.getBranch();
		if (branch != null) {
			return delegate.evaluate3(branch);
		}
		if (node instanceof FieldNode) {
			return null;
		}
		ConfigNode body = node.getBody();
		if (body == null) {
			return null;
		}
		ReportBuilder4 counter = getCounter();
		Rating rating = counter.getValue(body);
		return rating;
	}

	@Override
	public Workspace getRoot() {
		return root;
	}

	@Override
	public NodeGroup getScope() {
		return ruleType;
	}

	public LabelSet lookupGroup(Node item) {
		return lookup.labelsFor(ruleType, item);
	}

	/**
	 * whether this runnable is no longer enabled
	 */
	@Override
	public boolean isEnabled() {
		return disabled || delegate.isDirty();
	}

	/**
	 * make this runnable a no-op
	 */
	@Override
	public void finish() {
		disabled = true;
	}

	@Override
	public Comment evaluateNode(TreeItem2 branch) {
		return delegate.evaluateNode(branch);
	}

	@Override
	public Comment evaluateGroup(Node item) {
		Comment combined = resultCache.get(item);
		if (combined == null) {
			combined = computeStatus(item);
			resultCache.put(item, combined);
		}
		return combined;
	}

	private Comment computeStatus(Node item) {
		Comment combined;
		boolean rls = Evaluator.isRelease();
		if (! context.accepts(item)) {
			return Comment.NONE;
		}
		if (item.isActive(ruleType)) {
			return Comment.SOME;
		}

		for (Node child : item.getChildren()) {
			combined = evaluateGroup(child);
			if (!rls) {
				return combined;
			}
			if (combined != Comment.NONE) {
				return Comment.OVER_SOME;
			}
			if (!rls) {
				break;
			}
		}
		combined = Comment.NONE;
		return combined;
	}

	@Override
	public void invalidate(TreeNode2 node) {
		node.dispose(ruleType);
		resultCache.clear();
	}

	@Override
	public void removeFrom(TreeNode2 node) {
		node.release(ruleType);
		resultCache.clear();
	}

	@Override
	public ItemSet getChildren(TreeNode2 node) {
		TreeItem2 branch = node.getBranch();
		ConfigNode body = node.getBody();
		if (branch != null) {
			return branch.resolveStyle(ruleType);
		} else if (body != null) {
			return body.resolveStyle(ruleType);
		} else {
			return null;
		}
	}

	@Override
	public void refresh() {
		delegate.refresh();
		matcher.flush();
		resultCache.clear();
		matchCache = null;
	}

	public Position2 locate(TreeNode2 node) {
		boolean rec = Evaluator.isDebugMode();

		TreeItem2 branch = node.getBranch();
		if (branch != null) {
			return delegate.locate(branch);
		}
		if (node instanceof FieldNode) {
			return Position2.NONE;
		}
		ConfigNode body = node.getBody();
		if (body == null) {
			DebugLog.logPair(messages[3],
					node);
		}
		if (body == null) {
			return Position2.NONE;
		}
		Position2 relDirect = lookup.positionOf(ruleType, body);
		if (relDirect == Position2.HERE) {
			return relDirect;
		}
		if (! body.isReady()) {
			return Position2.NONE;
		}
		for (Node child : body.getChildren()) {
			TreeItem2 childBranch = child.getBranch();
			if (childBranch != null && ! rec) {
				continue;
			}
			Position2 rel2 = locate(child);
			if (rel2 != Position2.NONE) {
				return Position2.BELOW;
			}
			if (rec) {
				break;
			}
		}
		return Position2.NONE;
	}

	@Override
	public String describe(TreeNode2 node) {
		Position2 rel = locate(node);
		if (rel == Position2.NONE) {
			return "";
		}
		if (rel == Position2.HERE) {
			return lookup.describeFor(ruleType, node);
		} else {
			return messages[0];
		}
	}

	@Override
	public void applyWithFlag(Assignment rec, TreeNode2 node, boolean value) {
		Node leaf = node.asLeaf();
		if (leaf != null) {
			if (context != null && ! context.accepts(leaf)) {
				return;
			}
		}
		collectRecursive(rec, node, value);
		refresh();
		disabled = true;
	}

	@Override
	public void applyTo(Assignment rec, TreeNode2 node) {
		Node leaf = node.asLeaf();
		if (leaf != null) {
			if (context != null && ! context.accepts(leaf)) {
				return;
			}
		}
		boolean value = rec.decide(node) == Decision.NO;
		collectRecursive(rec, node, value);
		refresh();
		disabled = true;
	}

	private void collectRecursive(Assignment act, TreeNode2 node, boolean value) {
		boolean rec = Evaluator.isDebugMode();

		Node leaf = node.asLeaf();
		if (leaf == null) {
			return;
		}
		if (context != null && ! context.accepts(leaf)) {
			return;
		}
		List<Node> childs = leaf.collectChildren(true, true, false, false);
		if (childs.isEmpty()) {
			act.assign(leaf, value);
			if (! rec) {
				return;
			}
		}
		for (Node child : childs) {
			collectRecursive(act, child, value);
			if (rec) {
				break;
			}
		}
	}

	@Override
	public void accumulate(TreeItem2 branch, Record line) {
		TreeItem2 parent = branch.getParentNode();
		if (parent == null) {
			return;
		}
		if (kindOf(parent) == 2) {
			delegate.accumulate(branch, line);
			refresh();
			disabled = true;
		}
	}

	@Override
	public MeasuredValue compute(MeasuredValue value, TreeNode2 node,
			Record line, ExportContext pos) {
		if (value == null) {
			value = new MeasuredValue();
		}
		if (line.hasTags()) {
			pos = ExportContext.MATURITY;
		}
		TreeItem2 branch = node.getBranch();
		if (branch != null) {
			return getLookup().compute(value, branch, line, pos);
		}

		if (node instanceof FieldNode) {
			return value;
		}

		try {
			Node item = node.getBody();
			if (pos == ExportContext.COMPLIANCE) {
				ConfigNode body = item.getBody();
				final String s = this.renderer.renderBlock(body, line);
				return value.setText(s);
			} else {
				Outcome out = item.findMatch(this, line);
				final double d = Position.of(pos).place(item, out);
				value.setNumber(d);
				return value;
			}
		} catch (Exception x) {
			return value.setNumber(0.0);
		}
	}

	@Override
	public Catalog getSourceSet() {
		return config;
	}

	@Override
	public boolean isMatch(TreeNode2 node) {
		TreeItem2 branch = node.getBranch();
		ConfigNode body = node.getBody();
		if (branch != null) {
			return delegate.isMatch(branch);
		}
		if (body != null) {
			return context.accepts(body);
		}
		return false;
	}

	@Override
	public double scoreNode(TreeItem2 branch, Record line, Record other) {
		return delegate.scoreNode(branch, line, other);
	}
	@Override
	public double scoreGroup(Node item, Record line, Record other) {
		return item.measure(this, line, other);
	}

	@Override
	public NodeVisitor getLookup() {
		return delegate;
	}

	@Override
	public EntryView getCache() {
		return context;
	}

	@Override
	public void start() {
		if (delegate != null) {
			delegate.start();
		}
	}

	@Override
	public void report(Item item) {
		boolean rec = Evaluator.isDebugMode();

		matchCache = null;

		if (filters == null) {
			filters = new ItemList(item);
			if (rec) {
				filters.add(item);
			}
		} else {
			filters.add(item);
		}
		delegate.report(item);
	}

	@Override
	public void cleanup() {
		delegate.cleanup();
		context.reset();
		refresh();
	}

	@Override
	public double totalFor(Record line) {
		RuleScorer scorer = new RuleScorer(this);
		return scorer.score(line);
	}
	@Override
	public double averageFor(Record line) {
		ScoreCalculator calculator = new ScoreCalculator(this);
		return calculator.calculate(line);
	}

	private final static String[]messages = decodeMessages();

	// Decodes the message table from its two encoded segments.
	private static String[] decodeMessages() {
		String[] decoded = new String[4];
		Arrays.fill(decoded, "");
		int count = decodeSegment("", '\u0003', 46, decoded, 0);
		decodeSegment("", '\u0017', 68, decoded, count);
		return decoded;
	}

	private static int decodeSegment(String data, int firstLength, int key,
			String[] target, int count) {
		int chunkLength = firstLength;
		int pos = -1;
		while (data.length() > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 121;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(pos);
		}
		return count;
	}
}
