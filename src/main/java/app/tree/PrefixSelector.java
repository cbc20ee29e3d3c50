package app.tree;

import java.util.Locale;

/** Matches a group whose name starts with the given text, in any case. */
public class PrefixSelector extends Selector {

	private final String prefix;

	PrefixSelector(Node2 node) {
		// Lowered once with the root locale so the match does not depend on the default locale; an
		// empty text matches every named group.
		prefix = node.getText().trim().toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean matches(RuleContext c) {
		String name = c.getSettings().getName();
		// A group without a name never matches.
		return name != null && name.toLowerCase(Locale.ROOT).startsWith(prefix);
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "prefix", prefix);
	}
}
