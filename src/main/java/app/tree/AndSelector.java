/*
 * Combines selectors into a conjunction: it matches a rule context only when each stored part
 * matches, so with no parts it matches everything; render writes an all-of line, then each part
 * one indent deeper.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/** Matches where every one of its selectors matches. */
public class AndSelector extends Selector {

	private final List<Selector> parts = new ArrayList<>();

	AndSelector() {
	}

	AndSelector(Node2 node) {
		for (Node2 child : node.getElements()) {
			add(Selector.create(child));
		}
	}

	AndSelector(List<Selector> parts) {
		for (Selector part : parts) {
			add(part);
		}
	}

	/**
	 * Null parts are dropped here, so matches and render never meet one.
	 */
	void add(Selector part) {
		if (part != null) parts.add(part);
	}

	@Override
	public boolean matches(RuleContext c) {
		for (Selector part : parts) {
			if (!part.matches(c)) return false;
		}
		return true;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "all-of", "");
		for (Selector part : parts) {
			part.render(indent + 1, builder);
		}
	}
}
