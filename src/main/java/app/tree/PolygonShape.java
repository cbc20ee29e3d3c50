package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Filled/stroked polygon where null colors skip fill or border draw steps.
 */
class PolygonShape implements Drawable2 {

  private final Shape shape;
  private final Color border;
  private final Color fill;

  final FormulaPanel owner;

  PolygonShape(
      FormulaPanel owner, int xs[], int ys[], Color border, Color fill) {
    this.owner = owner;
    this.shape = new Polygon(xs, ys, xs.length);
    this.border = border;
    this.fill = fill;
  }

  /**
   * Fills then strokes the polygon when colors are non-null.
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
   * Expands bounds to include the polygon.
   */
  @Override
  public void expandBounds(Rectangle bounds) {
    bounds.add(shape.getBounds());
  }
}
