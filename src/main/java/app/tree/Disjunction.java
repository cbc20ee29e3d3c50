/*
 * Combines child settings nodes so that at least one of them must hold. Weights and evaluations
 * take the largest positive child value, rank takes the smallest, applicability needs any one
 * child, and the layout becomes an OrSelector over the children's layouts. Keys, flags and range
 * are unions of the children's non-null results. Children come in through add, which drops null,
 * and keep insertion order for getSpec and rendering; the cached sets are filled on first request
 * and add does not reset them.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Disjunction extends SettingsNode {
    private final List<SettingsNode> children = new ArrayList<SettingsNode>();
    private Set<CatalogKey> cachedLabels;
    private Set<TreeNode5> cachedKeys;
	private RuleSet cachedSpan;
	/**
	 * Separator written between the parenthesized children in appendTo.
	 */
	private static final String operator;
    public void add(SettingsNode node) {
        if (node != null) {
            children.add(node);
        }
    }
    static {
        int k = 115;
        int[] mask = {108, 81, 8, 14, 110, 93, 97};
        char[] d = "".toCharArray();
        for (int j = 0; j < d.length; j++) {
            d[j] = (char) (d[j] ^ (k ^ mask[j % 7]));
        }
        operator = new String(d).intern();
    }
    @Override
	public Match getSpec() {
        // First non-null child spec in insertion order, else null.
        for (SettingsNode node : children) {
            Match spec = node.getSpec();
            if (spec != null) return spec;
        }
        return null;
    }

    @Override
    public double evaluate(NodeGroup group, ItemList pool) {
        double value = -1;
        for (SettingsNode node : children) {
            // Only results above 0 count, so zero and negative children are skipped instead of
            // failing the whole node: 0.7, 0 and 0.3 give 0.7, while all zeros or no children
            // leave -1.
            double w = node.evaluate(group, new ItemList(pool));
            if (w > 0) value = Math.max(value, w);
        }
        return value;
    }

    @Override
    public double weight(ChartErrors errors) {
        double value = -1;
        for (SettingsNode node : children) {
			double w = node.weight(errors);
			if (w > 0) value = Math.max(value, w);
		}
		return value;
    }

    @Override
    public int rank(ChartErrors errors) {
		// With 1000 as the start value, an empty list ranks 1000; otherwise the result is the
		// lowest child rank.
		int value = 1000;
		for (SettingsNode node : children) {
		    value = Math.min(value, node.rank(errors));
		}
		return value;
	}

    @Override
    public Selector getLayout() {
		OrSelector combo = new OrSelector();
		for (SettingsNode node : children) {
			combo.add(node.getLayout());
		}
		return combo;
	}

    @Override
    public boolean isApplicable(ChartErrors errors) {
        // Stops at the first applicable child; with no children the result is false.
        for (SettingsNode node : children) {
            if (node.isApplicable(errors)) return true;
        }
        return false;
    }

    @Override
	public void appendTo(StringBuilder builder) {
        // Each child goes in parentheses with the separator between them; no children write
        // nothing.
        if (children.size() == 0) return;
        boolean firstChild = true;
        for (SettingsNode node : children) {
            if (firstChild) {
                firstChild = false;
            }
            else {
                builder.append(operator);
            }
            builder.append('(');
            node.appendTo(builder);
            builder.append(')');
        }
    }

	@Override
	public Set<TreeNode5> getKeys() {
		// A null result is not kept, so it is worked out again on each call.
		if (cachedKeys != null) return cachedKeys;
		boolean empty = true;
		for (SettingsNode node : children) {
			empty &= node.getKeys() == null;
		}
		if (empty) {
			cachedKeys = null;
			return null;
		}
		cachedKeys = new HashSet<TreeNode5>();
		for (SettingsNode node : children) {
			Set<TreeNode5> keys = node.getKeys();
			if (keys != null) cachedKeys.addAll(node.getKeys());
		}
		return cachedKeys;
	}

	@Override
	public Set<CatalogKey> getFlags() {
		if (cachedLabels != null) return cachedLabels;
		boolean empty = true;
		for (SettingsNode node : children) {
			empty &= node.getFlags() == null;
		}
		if (empty) {
			cachedLabels = null;
			return null;
		}
		cachedLabels = new HashSet<CatalogKey>();
		for (SettingsNode node : children) {
			Set<CatalogKey> labels = node.getFlags();
			if (labels != null) cachedLabels.addAll(node.getFlags());
		}
		return cachedLabels;
	}

	@Override
	public RuleSet getRange() {
		if (cachedSpan != null) return cachedSpan;
		boolean empty = true;
		for (SettingsNode node : children) {
			empty &= node.getRange() == null;
		}
		if (empty) {
			cachedSpan = null;
			return null;
		}
		// Built up by unionWith from each non-null child range.
		cachedSpan = new RuleSet();
		for (SettingsNode node : children) {
			RuleSet span = node.getRange();
			if (span != null) cachedSpan.unionWith(node.getRange());
		}
		return cachedSpan;
	}

}
