package app.tree;

import java.util.Set;

/** Matches where the modules hold values on any of the given axes. */
public class ElementSelector extends Selector {

	private final Set<CatalogKey> axes;

	ElementSelector(Node2 node) {
		// Uses the axes that axesIn finds in the node.
		this(axesIn(node));
	}

	ElementSelector(Set<CatalogKey> axes) {
		this.axes = axes;
	}

	@Override
	public boolean matches(RuleContext c) {
		return anyPresent(c, axes);
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "axes", axes);
	}
}
