package app.tree;

/** The fixed switch that the value renderers' branches test: always on. */
final class ViewFlags {
	private ViewFlags() {
	}

	/**
	 * It returns true on every call.
	 */
	static boolean getFlag() {
		return true;
	}
}
