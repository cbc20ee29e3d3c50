package app.tree;

/**
 * Matches where the highest value on an axis lies within a span; with no axis given, on any axis.
 * A flag, if given, must be set in the context too.
 */
public class ClassSelector extends Selector {

	private final CatalogKey axis;
	private final String flag;
	private final Match range;

	/** Reads the span from the node's text. */
	ClassSelector(Node2 node) {
		this(null, null, new Match(node.getText()));
	}

	ClassSelector(CatalogKey axis, String flag, Match range) {
		this.axis = axis;
		this.flag = flag;
		this.range = range;
	}

	@Override
	public boolean matches(RuleContext c) {
		// The flag is tested first; without it the values are not looked at.
		if (flag != null && !c.hasFlag(flag)) return false;
		int[] maxValues = c.getMaxValues();
		// With an axis, only its highest value counts. A size of 0 is taken as lying within the
		// span. The axis index must lie within the array.
		if (axis != null) return range.getSize(maxValues[axis.getIndex()]) == 0;
		// With no axis, one matching axis is enough, and an empty array never matches.
		for (int value : maxValues) {
			if (range.getSize(value) == 0) return true;
		}
		return false;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		// The axis key is shown only when an axis is given.
		renderLine(indent, builder, "range", (axis == null ? "" : axis.getKey() + " ") + range);
	}
}
