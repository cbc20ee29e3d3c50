package app.tree;

/** Matches everything: a rule with this selector always applies. */
public class UniversalSelector extends Selector {

	/**
	 * The constructor is private, so this instance is the only one.
	 */
	private static final UniversalSelector INSTANCE = new UniversalSelector();

	private UniversalSelector() {
	}

	static UniversalSelector instance() {
		return INSTANCE;
	}

	@Override
	public boolean matches(RuleContext c) {
		return true;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		// The selector renders as "*" with nothing after it.
		renderLine(indent, builder, "*", "");
	}
}
