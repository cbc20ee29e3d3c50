package app.tree;

/** Matches nothing: a rule with this selector never applies. */
public class EmptySelector extends Selector {

	/**
	 * One shared instance is enough because the selector holds no state.
	 */
	private static final EmptySelector INSTANCE = new EmptySelector();

	private EmptySelector() {
	}

	static EmptySelector instance() {
		return INSTANCE;
	}

	@Override
	public boolean matches(RuleContext c) {
		return false;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		// The selector renders as the word "none" with no further text.
		renderLine(indent, builder, "none", "");
	}
}
