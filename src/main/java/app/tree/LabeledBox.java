/*
 * Builds a rectangle around a center point from the constructor's center, width and height, then
 * paints it in its fill and border colors with its label centered in black, using the owner's
 * label font and metrics. The fill color can be changed after construction. contains() tests a
 * point against the same edges scaled by the owner's zoom.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle shape with a centered string label, supporting hit tests and a
 * changeable fill color.
 */
class LabeledBox extends BaseShape {

  final Object data;

  private final int centerX;
  private final int centerY;
  private final int width;
  private final int height;
  private final String label;
  private Color borderColor;
  private Color fillColor;

  final Checks owner11;

  LabeledBox(Checks owner, int centerX, int centerY, int width, int height,
      String label, Color border, Color fill, Object data) {
    super(owner);
    this.owner11 = owner;
    this.centerX = centerX;
    this.centerY = centerY;
    this.width = width;
    this.height = height;
    this.label = label;
    this.data = data;
    // Integer division rounds the half-size down, so for an odd width such as 7 at centerX 20 the
    // box starts at 17 and ends at 24.
    this.shape = new Rectangle2D.Double(
        centerX - width / 2,
        centerY - height / 2,
        width,
        height);
    this.borderColor = border;
    this.fillColor = fill;
  }

  void setFillColor(Color fill) {
    this.fillColor = fill;
  }

  /**
   * Draws the rectangle with optional fill and border, and the centered text
   * label.
   */
  @Override
  public void draw(Graphics2D g) {
    if (fillColor != null) {
      g.setColor(fillColor);
      g.fill(shape);
    }
    if (borderColor != null) {
      g.setColor(borderColor);
      g.draw(shape);
    }
    g.setColor(Color.black);
    g.setFont(owner11.labelFont);
    Rectangle2D stringBounds = owner11.labelMetrics.getStringBounds(label, g);
    double stringWidth = stringBounds.getWidth();
    double stringHeight = stringBounds.getHeight();
    int textX = (int) Math.round(centerX - stringWidth / 2.0);
    // Shifting by the ascent turns the top of the centered text box into a baseline. For example,
    // centerY 50, height 12 and ascent 9 give 50 - 6 + 9 = 53.
    int textY = (int) Math.round(centerY - stringHeight / 2.0 + owner11.labelMetrics.getAscent());
    g.drawString(label, textX, textY);
  }

  /**
   * Tests whether the point, in scaled coordinates, lies within the rectangle.
   */
  boolean contains(int x, int y) {
    // Edges are in unscaled units and are multiplied by zoom here, and points exactly on an edge
    // count as inside.
    if (x < (centerX - width / 2) * owner11.zoom)
      return false;
    if (x > (centerX + width / 2) * owner11.zoom)
      return false;
    if (y < (centerY - height / 2) * owner11.zoom)
      return false;
    if (y > (centerY + height / 2) * owner11.zoom)
      return false;
    return true;
  }
}
