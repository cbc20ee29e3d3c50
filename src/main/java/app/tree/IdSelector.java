/*
 * Matches when the context's settings name equals the node's trimmed text, ignoring case, and
 * renders as an id line.
 */
package app.tree;

/** Matches the group of the given name. */
public class IdSelector extends Selector {

	private final String name;

	IdSelector(Node2 node) {
		name = node.getText().trim();
	}

	@Override
	public boolean matches(RuleContext c) {
		return name.equalsIgnoreCase(c.getSettings().getName());
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "id", name);
	}
}
