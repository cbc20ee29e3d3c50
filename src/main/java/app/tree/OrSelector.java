/*
 * A selector that matches when any of its parts matches, built from a node's elements or a given
 * list, and rendered as an any-of line with its parts indented below it.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Matches where any one of its selectors matches. */
public class OrSelector extends Selector {

	private final List<Selector> parts = new ArrayList<>();

	OrSelector() {
	}

	OrSelector(Node2 node) {
		for (Node2 child : node.getElements()) {
			add(Selector.create(child));
		}
	}

	OrSelector(List<Selector> parts) {
		for (Selector part : parts) {
			add(part);
		}
	}

	void add(Selector part) {
		// Null parts are skipped; with no parts, matches returns false.
		if (part != null) parts.add(part);
	}

	@Override
	public boolean matches(RuleContext c) {
		for (Selector part : parts) {
			if (part.matches(c)) return true;
		}
		return false;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "any-of", "");
		for (Selector part : parts) {
			part.render(indent + 1, builder);
		}
	}
}
