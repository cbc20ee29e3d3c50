package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * Stroked line with optional color (null color skips drawing but still tracks
 * bounds).
 */
class StrokeLine implements Drawable2 {

  private final Shape shape;
  private final Color color;

  final FormulaPanel owner;

  StrokeLine(FormulaPanel owner, int x1, int y1, int x2, int y2, Color color) {
    this.owner = owner;
    this.shape = new Line2D.Double(x1, y1, x2, y2);
    this.color = color;
  }

  /**
   * Draws the line when a color is provided.
   */
  @Override
  public void draw(Graphics2D g) {
    if (color != null) {
      g.setColor(color);
      g.draw(shape);
    }
  }

  /**
   * Expands bounds to include the line segment.
   */
  @Override
  public void expandBounds(Rectangle bounds) {
    bounds.add(shape.getBounds());
  }
}
