/*
 * Holds a cell's text format and its optional foreground and background colors. Each constructor
 * builds a new TextStyle from the given one, and the copy constructor takes the colors as they
 * are.
 */
package app.tree;

import java.awt.Color;

public class CellStyle2 {
	TextStyle format;

	Color foreground;

	Color background;

	public CellStyle2(TextStyle format) {
		this.format = new TextStyle(format);
	}

	public CellStyle2(CellStyle2 style) {
		format = new TextStyle(style.format);
		foreground = style.foreground;
		background = style.background;
	}
}
