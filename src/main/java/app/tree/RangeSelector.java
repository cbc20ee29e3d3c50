package app.tree;

import java.util.Set;

/** Matches a group that carries any of the given tags. */
public class RangeSelector extends Selector {

	private final Set<TreeNode5> tags;

	RangeSelector(Node2 node) {
		this(tagsIn(node));
	}

	RangeSelector(Set<TreeNode5> tags) {
		this.tags = tags;
	}

	@Override
	public boolean matches(RuleContext c) {
		// A single tag shared with the group's own settings is enough for a match.
		return c.getSettings().intersectsOwn(tags);
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "tags", tags);
	}
}
