package app.tree;

import java.util.Collections;
import java.util.Set;

/** Matches a group that carries every one of the given tags. */
public class TagSelector extends Selector {

	private final Set<TreeNode5> tags;

	TagSelector(Node2 node) {
		tags = tagsIn(node);
	}

	@Override
	public boolean matches(RuleContext c) {
		// Every tag has to be among the group's own; an empty set of tags matches every group.
		for (TreeNode5 tag : tags) {
			if (!c.getSettings().intersectsOwn(Collections.singleton(tag))) return false;
		}
		return true;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "all-tags", tags);
	}
}
