/*
 * Stands in as a ScoreEvaluator2 that does nothing. Each override logs an entry from the decoded
 * message table, keyed by the node when one is given, and returns a neutral result: an empty
 * string, false, zero, null or an empty item set. The only state is the catalog and an EntryView
 * over the root document group, which getSourceSet and getCache return. isMatch is the one check
 * that answers true, while isEnabled answers false.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collections;

public class DisabledRule
extends ScoreEvaluator2 {

	private final Catalog context;
	private final EntryView state;
	public DisabledRule(Catalog sourceSet) {
		super(sourceSet.getOwner());
		context = sourceSet;
		// The cache view is built for the root document group from getScope, not for a narrower
		// rule group.
		state = EntryView.create(getScope(), sourceSet);
	}

	@Override
	public Catalog getSourceSet() {
		return context;
	}

	@Override
	public String describe(TreeNode2 nodeValue) {
		return "";
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public Workspace getRoot() {
		return root;
	}
	@Override
	public NodeGroup getScope() {
		return root.getDocuments().getRoot();
	}
	@Override
	public void refresh() {
		DebugLog.info(messages[12]);
	}
	@Override
	public Rating evaluate3(TreeNode2 node) {
		DebugLog.logPair(messages[6], node.getKey());
		return null;
	}
	@Override
	public ItemSet getChildren(TreeNode2 node) {
		DebugLog.logPair(messages[2], node.getKey());
		// An empty set bound to root gives callers no children to walk, where null would not.
		return new ItemSet(root, Collections.emptyList());
	}
	@Override
	public EntryView getCache() {
		return state;
	}
	@Override
	public void invalidate(TreeNode2 node) {
		DebugLog.logPair(messages[19], node.getKey());
	}
	@Override
	public void removeFrom(TreeNode2 node) {
		DebugLog.logPair(messages[10], node.getKey());
	}
	@Override
	public double scoreNode(TreeItem2 branch, Record line, Record other) {
		DebugLog.logPair(messages[7], branch.getKey());
		return 0;
	}

	@Override
	public boolean isMatch(TreeNode2 node) {
		return true;
	}

	@Override
	public void applyWithFlag(Assignment act, TreeNode2 nodeValue, boolean flag) {
		DebugLog.logPair(messages[8], nodeValue.getKey());
	}

	@Override
	public void applyTo(Assignment act, TreeNode2 nodeValue) {
		DebugLog.logPair(messages[13], nodeValue.getKey());
	}

	@Override
	public void accumulate(TreeItem2 branch, Record line) {
		DebugLog.logPair(messages[5], branch.getKey());
	}

	@Override
	public MeasuredValue compute(MeasuredValue val, TreeNode2 node,
			Record line, ExportContext pos) {
		DebugLog.logPair(messages[4], node.getKey());
		// A value is allocated when none is passed, so the result is never null and always holds
		// zero.
		if (val == null) {
			val = new MeasuredValue();
		}
		val.setNumber(0);
		return val;
	}

	@Override
	public void start() {
		DebugLog.info(messages[14]);
	}
	@Override
	public void finish() {
		DebugLog.info(messages[18]);
	}

	@Override
	public double scoreGroup(Node item, Record line, Record other) {
		DebugLog.logPair(messages[0], item.getKey());
		return 0;
	}

	@Override
	public NodeVisitor getLookup() {
		DebugLog.info(messages[15]);
		return null;
	}

	@Override
	public boolean isApplicable(Node item) {
		DebugLog.logPair(messages[17], item.getKey());
		return false;
	}

	@Override
	public String labelOf(Node item) {
		DebugLog.logPair(messages[3], item.getKey());
		return "";
	}

	@Override
	public void report(Item item) {
		DebugLog.info(messages[20]);
	}
	@Override
	public void cleanup() {
		DebugLog.info(messages[21]);
	}
	@Override
	public double totalFor(Record line) {
		DebugLog.info(messages[9]);
		return 0;
	}
	@Override
	public double averageFor(Record line) {
		DebugLog.info(messages[11]);
		return 0;
	}

	@Override
	public ReportBuilder4 getCounter() {
		DebugLog.info(messages[16]);
		return null;
	}

	@Override
	public TagHandler getReporter() {
		DebugLog.info(messages[1]);
		return null;
	}

	private static final String[]messages = decodeMessages();

	// Decodes the message table from its two encoded segments.
	private static String[] decodeMessages() {
		// There are 22 slots, indexed by the methods above. Arrays.fill leaves any slot the
		// segments do not reach as an empty string rather than null.
		String[] decoded = new String[22];
		Arrays.fill(decoded, "");
		// The second segment starts writing at the count the first returns, so the two fill
		// consecutive slots.
		int count = decodeSegment("", '\u001c', 37, decoded, 0);
		decodeSegment("", '\u0016', 83, decoded, count);
		return decoded;
	}

	/**
	 * Splits data into chunks. The first chunk is firstLength chars long, and the char after each
	 * chunk gives the next chunk's length. Each char is XORed with key combined with a mask picked
	 * by its index, and the result is interned into target[count].
	 */
	private static int decodeSegment(String data, int firstLength, int key,
			String[] target, int count) {
		int chunkLength = firstLength;
		int pos = -1;
		while (data.length() > 0) {
			// pos starts at -1, so the first step lands on 0 and each later step skips the length
			// char.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The masks repeat every seven chars; for example, index 8 takes the case 1 mask.
				switch (index % 7) {
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 116;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 81;
						break;
					case 5:
						mask = 125;
						break;
					default:
						mask = 64;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			// Stops once the chunk reaches the end of data, returning how many slots are now
			// filled.
			if (pos >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(pos);
		}
		return count;
	}
}
