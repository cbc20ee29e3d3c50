/*
 * Builds one evaluator from a set of child rules, one per workspace document that a filter
 * accepts, and answers each query by consulting those children. Most queries combine the
 * children's answers. Applicability and matching succeed if any child agrees. Labels and
 * descriptions take the first non-empty child answer. Scores average the matching children,
 * ratings keep the maximum, and child item sets are merged. The child list is filled once in the
 * constructor, and several lifecycle and apply methods only log an entry from the static message
 * table.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combines the rules of every document accepted by a filter into one evaluator.
 */
public class CompositeEvaluator extends ScoreEvaluator2 {
	
	private final Catalog source;
	/**
	 * One rule per accepted document, in the workspace's document order; empty when the filter
	 * accepts none, which the methods below handle by returning their fallback values.
	 */
	private final List<CachingRule> children;

	/**
	 * Collects a child rule for every document of the workspace that the
	 * filter accepts.
	 */
	public CompositeEvaluator(Workspace parent, Catalog sourceSet,
		AccessGroup filter) {
		super(parent);
		source = sourceSet;
		// An orphan source is only logged; construction carries on.
		if(source.isOrphan()) {
			DebugLog.info(messages[5]);
		}
		ResourceHub.getDefaultCatalog();
		children = new ArrayList<>();
		for(NodeGroup document : parent.getDocumentList()) {
			if(filter.hasMember(document)) {
				children.add(parent.getRenderedSource(sourceSet, document));
			}
		}
		List<?> documents = parent.getBuffers().getItems();
		// One weight map and one score map per buffer item, matched by position; raw Map arrays
		// are used because Java cannot create generic arrays.
		weightMaps = new Map[documents.size()];
		for(int i = 0; i < weightMaps.length; ++i) {
			weightMaps[i] = new HashMap<TreeNode2, Double>();
		}
		scoreMaps = new Map[documents.size()];
		for(int i = 0; i < scoreMaps.length; ++i) {
			scoreMaps[i] = new HashMap<TreeNode2, Double>();
		}
	}

	@Override
	public String toString() {
		return source.toString();
	}

	@Override
	public boolean isApplicable(Node node) {
		// Returns true for the first child that applies; false when no child applies or there are
		// no children.
		for(CachingRule child : children) {
			if(child.isApplicable(node)) {
				return child.isApplicable(node);
			}
		}
		return false;
	}

	@Override
	public String labelOf(Node node) {
		if(node == null) {
			return "";
		}
		// The first child with a non-null, non-empty label wins; for child labels null, "", "A",
		// "B" the result is "A".
		for(CachingRule child : children) {
			String textValue = child.labelOf(node);
			if(textValue == null || textValue.isEmpty()) {
				continue;
			}
			return textValue;
		}
		return "";
	}

	@Override
	public Workspace getRoot() {
		return root;
	}

	@Override
	public NodeGroup getScope() {
		try {
			// With no children, get(0) throws and the workspace's document root is used instead;
			// any exception from a child's getScope falls back the same way.
			return children.get(0).getScope();
		} catch(Exception ex) {
			return root.getDocuments().getRoot();
		}
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public Comment evaluateNode(TreeItem2 item) {
		return checkState(item);
	}

	@Override
	public Comment evaluateGroup(Node widget) {
		return checkState(widget);
	}

	@Override
	public void invalidate(TreeNode2 key) {
	}

	@Override
	public void removeFrom(TreeNode2 item) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public String describe(TreeNode2 data) {
		for(CachingRule child : children) {
			String value = child.describe(data);
			if(value.isEmpty()) {
				continue;
			}
			return value;
		}
		return "";
	}

	@Override
	public Catalog getSourceSet() {
		return source;
	}

	@Override
	public void applyTo(Assignment resultSet, TreeNode2 data) {
		DebugLog.info(messages[1]);
	}

	@Override
	public void accumulate(TreeItem2 item, Record orders) {
		DebugLog.info(messages[2]);
	}

	@Override
	public MeasuredValue compute(MeasuredValue cachedResult, TreeNode2 data,
		Record orders, ExportContext combiner) {
		if(cachedResult == null) {
			cachedResult = new MeasuredValue();
		}
		// Tagged orders override the caller's combiner with MATURITY.
		if(orders.hasTags()) {
			combiner = ExportContext.MATURITY;
		}
		TreeItem2 item = data.getBranch();
		ConfigNode body = data.getBody();
		// A branch takes precedence over a body; a node with neither appends an empty string.
		if(item != null) {
			CreditRating children = buildTree(item, orders);
			Aggregator aggregator = Aggregator.forContext(combiner);
			cachedResult = cachedResult.append(aggregator.aggregate(data, children));
		} else if(body != null) {
			Outcome children = buildResult((Node)body, orders);
			Position extractor = Position.forContext(combiner);
			cachedResult = cachedResult.append(extractor.extract(data, children));
		} else {
			cachedResult = cachedResult.append("");
		}
		return cachedResult;
	}

	// variable states
	private final Map<TreeNode2, Double>[] weightMaps;
	/**
	 * Allocated per buffer item in the constructor.
	 */
	private final Map<TreeNode2, Double>[] scoreMaps;

	@Override
	public void start() {
		DebugLog.info(messages[4]);
	}

	@Override
	public void finish() {
		DebugLog.info(messages[0]);
	}

	@Override
	public void report(Item builder) {
		for(CachingRule child : children) {
			child.report(builder);
		}
	}

	@Override
	public void cleanup() {
		DebugLog.logCaller();
	}

	@Override
	public boolean isMatch(TreeNode2 node) {
		for(CachingRule child : children) {
			if(child.isMatch(node)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void applyWithFlag(Assignment resultSet, TreeNode2 data, boolean flag) {
		DebugLog.info(messages[3]);
	}

	@Override
	public double scoreNode(TreeItem2 item, Record begin, Record end) {
		// Returns -2.0 when no child matches.
		return averageWeight(item, begin, end);
	}

	@Override
	public double scoreGroup(Node widget, Record begin, Record end) {
		return averageWeight(widget, begin, end);
	}

	/**
	 * Returns the average weight over the children that match the node,
	 * or -2.0 if none match.
	 */
	private double averageWeight(TreeNode2 node, Record begin,
		Record end) {
		// Sums scores of matching children only; scores 0.4 and 0.8 from two matches give 0.6,
		// while non-matching children do not dilute the average.
		double weight = 0.0;
		int matchCount = 0;
		for(CachingRule child : children) {
			if(child.isMatch(node)) {
				weight += child.scoreItem(node, begin, end);
				++matchCount;
			}
		}
		if(matchCount == 0) {
			return -2.0;
		}
		return weight / matchCount;
	}

	@Override
	public BoxColor evaluateItemWith(TreeItem2 item, Record begin, Record end) {
		return BoxColor.NONE;
	}
	
	public CreditRating buildTree(TreeItem2 item, Record orders) {
		// Every child's lookup is added to the tally, not only children that match the item.
		SampleAccumulator newTally = new SampleAccumulator(root);
		for(CachingRule child : children) {
			CreditRating lookup = child.getLookup().resultFor(item, orders);
			newTally.addRecord(item, lookup);
		}
		return newTally.build();
	}
	
	public Outcome buildResult(Node entity, Record records) {
		// Pinned entities yield EMPTY without consulting any child.
		if(entity.isPinned()) {
			return Outcome.EMPTY;
		}
		RatingTracker newTally = new RatingTracker(root);
		for(CachingRule child : children) {
			Outcome bRecord = entity.findMatch(child, records);
			newTally.record(entity, bRecord);
		}
		return newTally.currentRange();
	}

	@Override
	public Rating evaluate3(TreeNode2 tree) {
		// Starts at null, so with no children the result is null.
		Rating max = null;
		for(CachingRule child : children) {
			max = Rating.max(max, child.evaluate3(tree));
		}
		return max;
	}

	public Comment checkState(TreeNode2 node) {
		for(CachingRule child : children) {
			// Any child result other than NONE makes the whole answer SOME; when none differs the
			// result is null rather than NONE.
			if(child.evaluate(node) != Comment.NONE) {
				return Comment.SOME;
			}
		}
		return null;
	}

	@Override
	public ItemSet getChildren(TreeNode2 node) {
		// Union of all children's item sets, gathered in child order.
		ItemSet all = new ItemSet(root);
		for(CachingRule child : children) {
			all.addAllFrom(child.getChildren(node));
		}
		return all;
	}

	// Not applicable methods.
	//////////////////////////

	@Override
	public EntryView getCache() {
		// Fixed results; these values are not derived from the children.
		return null;
	}

	@Override
	public double totalFor(Record mCtx) {
		return 0;
	}

	@Override
	public double averageFor(Record mCtx) {
		return 0;
	}

	@Override
	public ReportBuilder4 getCounter() {
		return null;
	}

	@Override
	public TagHandler getReporter() {
		return null;
	}
	
	private static final String[] messages;

	// Decodes the string table from two length-prefixed blocks.
	static {
		// Prefilled with empty strings so any slot not filled by the blocks below stays empty.
		String[] decoded = new String[6];
		Arrays.fill(decoded, "");

		int index = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 26;
		int offset = -1;
		while (length > 0) {
			++offset;
			// Each chunk is decoded with the block's key; the character after a chunk gives the
			// next chunk's length, and the pre-increment skips that length character.
			decoded[index++] = decode(data.substring(offset, offset + chunkLength), 90);
			offset += chunkLength;
			if(offset >= length) {
				break;
			}
			chunkLength = data.charAt(offset);
		}
		data = "";
		length = data.length();
		chunkLength = 30;
		offset = -1;
		while (length > 0) {
			++offset;
			decoded[index++] = decode(data.substring(offset, offset + chunkLength), 50);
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
			// The mask cycles with period seven over character positions, and each character is
			// XORed with key ^ mask; the result is interned.
			switch(pos % 7) {
			case 0:
				mask = 15;
				break;
			case 1:
				mask = 62;
				break;
			case 2:
				mask = 120;
				break;
			case 3:
				mask = 26;
				break;
			case 4:
				mask = 1;
				break;
			case 5:
				mask = 100;
				break;
			default:
				mask = 24;
				break;
			}
			chars[pos] = (char)(chars[pos] ^ (key ^ mask));
			++pos;
		} while(pos < chars.length);
		return new String(chars).intern();
	}
}
