package app.tree;

import java.util.Set;

/** Matches a group that carries none of the given tags. */
public class TextSelector extends Selector {

	private final Set<TreeNode5> tags;

	TextSelector(Node2 node) {
		this(tagsIn(node));
	}

	TextSelector(Set<TreeNode5> tags) {
		this.tags = tags;
	}

	@Override
	public boolean matches(RuleContext c) {
		// All the tags go into one intersectsOwn test here, where TagSelector tests them one at a
		// time.
		return !c.getSettings().intersectsOwn(tags);
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "no-tags", tags);
	}
}
