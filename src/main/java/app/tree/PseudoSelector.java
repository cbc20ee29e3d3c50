package app.tree;

import java.util.Set;

/** Matches where the modules hold no values on any of the given axes. */
public class PseudoSelector extends Selector {

	/**
	 * A module with a value on any one of these axes fails the match.
	 */
	private final Set<CatalogKey> axes;

	PseudoSelector(Node2 node) {
		this(axesIn(node));
	}

	PseudoSelector(Set<CatalogKey> axes) {
		this.axes = axes;
	}

	@Override
	public boolean matches(RuleContext c) {
		return !anyPresent(c, axes);
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "no-axes", axes);
	}
}
