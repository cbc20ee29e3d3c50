package app.tree;

import java.util.BitSet;

/** Matches a group of one of the given security levels, a set bit for each level by its ordinal. */
public class CombinatorSelector extends Selector {

	private final BitSet levels;

	CombinatorSelector(Node2 node) {
		levels = new BitSet();
		for (String name : namesIn(node)) {
			SecurityLevel level = SecurityLevel.parse(name);
			// Names that parse to no level are skipped.
			if (level != null) levels.set(level.ordinal());
		}
	}

	/**
	 * The given set is kept as it is, so later changes to it change what matches.
	 */
	CombinatorSelector(BitSet levels) {
		this.levels = levels;
	}

	@Override
	public boolean matches(RuleContext c) {
		// An empty set matches no level.
		return levels.get(c.getSettings().getSecurityLevel().ordinal());
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "levels", levels);
	}
}
