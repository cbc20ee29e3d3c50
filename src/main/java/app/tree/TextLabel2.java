/*
 * Draws a fixed string in black with its owner's font, and reports its size from the owner's font
 * metrics for bounds calculations.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class TextLabel2 extends BaseShape {
	private final String text;

	private final int x;

	private final int y;
	final Checks owner;

	TextLabel2(Checks checks, String text, int x, int y) {
		super(checks);
		owner = checks;
		this.text = text;
		this.x = x;
		this.y = y;
	}

	@Override
	public void draw(Graphics2D g) {
		g.setColor(Color.BLACK);
		g.setFont(owner.font);
		// Graphics2D.drawString treats y as the text baseline, not the top.
		g.drawString(text, x, y);
	}

	@Override
	Rectangle2D getShapeBounds() {
		// The result is only a size at the origin; the height is ascent plus descent, without
		// leading.
		int width = owner.metrics.stringWidth(text);
		int height = owner.metrics.getAscent() + owner.metrics.getDescent();
		return new Rectangle(width, height);
	}

	@Override
	void expandBounds(Rectangle bounds) {
		Rectangle2D size = this.getShapeBounds();
		// Rectangle.add grows bounds to the union with a box of the text's size whose top-left
		// corner is (x, y).
		bounds.add(new Rectangle(x, y, size.getBounds().width, size.getBounds().height));
	}
}
