/*
 * Draws a rectangle fixed at construction, filling it and then outlining it, either step skipped
 * when its colour is null.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class RectangleShape extends BaseShape {
	private final Color borderColor;

	private final Color fillColor;
	final Checks owner;

	RectangleShape(Checks checks, int x, int y, int width, int height, Color border, Color fill) {
		super(checks);
		owner = checks;
		// The shape field comes from BaseShape, which receives the same Checks as owner.
		shape = new Rectangle2D.Double(x, y, width, height);
		borderColor = border;
		fillColor = fill;
	}

	@Override
	public void draw(Graphics2D g) {
		// The fill is painted first so the border stays visible on top of it.
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fill(shape);
		}
		if (borderColor != null) {
			g.setColor(borderColor);
			g.draw(shape);
		}
	}
}
