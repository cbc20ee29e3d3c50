/*
 * Pairs a NodeGroup scope with a TreeNode2 so the pair can act as a value key: equals compares
 * both members with Objects.equals, and the hash is computed once at construction. The of factory
 * and the three package-private constructors take the scope and node from other key and entry
 * types, and all of them go through the public constructor.
 */
package app.tree;

import java.util.Arrays;
import java.util.Objects;

/**
 * An immutable pair of a scope and a node, with its hash code computed once.
 */

class ConstraintKey {

	private final NodeGroup		key;
	private final TreeNode2			value;
	private final int				hash;
	private static final String[]	TEXT;

	static {
		String[] texts = new String[2];
		Arrays.fill(texts, "");
		decode(texts, 0, "", 18, 34);
		TEXT = texts;
	}

	/*
	 * Unpacks length-prefixed, XOR-masked strings from packed into out,
	 * starting at index count; length is the length of the first string.
	 * Returns the number of filled entries in out afterwards.
	 */
	private static int decode(String[] out, int count, String packed, int length, int key) {
		int[] mask = {49, 36, 90, 83, 127, 71, 111};
		int pos = 0;
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// After each string, the next char of packed holds the length of the string that
			// follows, so lengths and masked text alternate.
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Prefers the entry's node and uses its fallback only when the node is null; when both are
	 * null it returns null, so callers must handle a missing key.
	 */
	static ConstraintKey of(DefaultEntry byTable) {
		if (byTable.getNode() != null) {
			return new ConstraintKey(byTable.getScope(), byTable.getNode());
		} else if (byTable.getFallback() != null) {
			return new ConstraintKey(byTable.getScope(), byTable.getFallback());
		} else {
			return null;
		}
	}

	public ConstraintKey(NodeGroup key, TreeNode2 value) {
		// This check only triggers a log entry; the fields are set the same way whether or not key
		// is a root.
		if (NodeGroup.isRootOf(key)) {
			DebugLog.logPair(TEXT[0], key);
		}
		this.key = key;
		this.value = value;
		// Follows the 31*a+b pattern with a null member counting as 0, which matches equals
		// treating two nulls as equal.
		this.hash = 31*(key==null? 0:key.hashCode()) + (value==null? 0:value.hashCode());
	}

	@Override
	public String toString() {
		// Unlike equals and hashCode, this needs both key and value to be non-null.
		return String.format(TEXT[1], key.getName(), value.getKey());
	}

	ConstraintKey(MemberKey member) {
		this(member.getOwner(), member.getDescriptor());
	}

	ConstraintKey(TargetKey target) {
		this(target.getOwner(), target.getNode());
	}

	ConstraintKey(EntityKey entity, TreeNode2 node) {
		this(entity.getScope(), node);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing with getClass rather than instanceof means an instance of a subclass never
		// equals a plain ConstraintKey.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		final ConstraintKey other = (ConstraintKey) o;

		return (Objects.equals(this.key, other.key) &&
		        Objects.equals(this.value, other.value));
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	NodeGroup getKey() {
		return key;
	}

	TreeNode2 getValue() {
		return value;
	}
}
