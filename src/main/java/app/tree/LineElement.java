package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Straight line segment shape that draws in a configured color.
 */
class LineElement extends BaseShape {

  final Checks owner12;

  private final Color color;

  LineElement(Checks owner, int startX, int startY, int endX, int endY, Color color) {
    super(owner);
    this.owner12 = owner;
    this.shape = new Line2D.Double(startX, startY, endX, endY);
    this.color = color;
  }

  /**
   * Draws the line in the configured color, if one is set.
   */
  @Override
  public void draw(Graphics2D g) {
    if (this.color != null) {
      g.setColor(this.color);
      g.draw(shape);
    }
  }
}
