package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle with optional fill/border colors; null colors skip drawing steps.
 */
class RectangleShape2 implements Drawable2 {

  private final Shape shape;
  private final Color border;
  private final Color fill;

  final FormulaPanel owner;

  RectangleShape2(FormulaPanel owner, int x, int y, int width, int height, Color border, Color fill) {
    this.owner = owner;
    this.shape = new Rectangle2D.Double(x, y, width, height);
    this.border = border;
    this.fill = fill;
  }

  /**
   * Draws the filled and bordered rectangle when colors are provided.
   */
  @Override
  public void draw(Graphics2D g) {
    if (fill != null) {
      g.setColor(fill);
      g.fill(shape);
    }
    if (border != null) {
      g.setColor(border);
      g.draw(shape);
    }
  }

  /**
   * Expands bounds to include the rectangle.
   */
  @Override
  public void expandBounds(Rectangle bounds) {
    bounds.add(shape.getBounds());
  }
}
