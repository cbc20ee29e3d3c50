package app.tree;

import java.awt.Color;

/** Colours of the table cells that show a text rather than a value. */
final class ColorPalette {
	/** Background of a cell that holds a text (TableValueRenderer's plain cells). */
	static final Color textCellBackground = new Color(250, 250, 235);

	/**
	 * Holds constants only and is never made.
	 */
	private ColorPalette() {
	}
}
