/*
 * Draws a string at a point, rotated by an angle and aligned to that point by a compass direction.
 * The constructor measures the string with the canvas font, turns the alignment into offsets from
 * the anchor and subtracts the font descent. It then reports the four rotated corners of the text
 * bounds to the canvas. draw reuses the same offsets, angle and anchor.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

class TextLabel extends Figure {
  private final String text;
  private final double x0;
  private final double y0;
  final Canvas canvas;
  /** Rotation angle in radians */
  private final double angle;
  private float xOffset;
  private float yOffset;

  /**
   * align is a SwingConstants compass value; any other value takes the default case and keeps both
   * offsets at zero before the descent is subtracted.
   */
  TextLabel(Canvas canvas, String s, int align, double x, double y,
      double alpha) {
    super(canvas, null);
    this.canvas = canvas;
    text = s;
    x0 = x;
    y0 = y;
    angle = alpha;
    final String flag = Canvas.placeholder();
    final int descent = Canvas.fontMetricsOf(canvas).getDescent();
    Rectangle2D r =
        Canvas.fontOf(canvas).getStringBounds(s, Canvas.renderContextOf(canvas));

    // Each case stops after its own offsets unless the flag is set, in which
    // case it runs on into the following cases.
    switch (align) {
      // For bounds 40 wide and 12 high, CENTER gives offsets of -20 and 6.
      case SwingConstants.CENTER:
        xOffset = (float) (-r.getWidth() / 2);
        yOffset = (float) (r.getHeight() / 2);
        if (flag == null) {
          break;
        }

      case SwingConstants.NORTH:
        xOffset = (float) (-r.getWidth() / 2);
        yOffset = (float) r.getHeight();
        if (flag == null) {
          break;
        }

      case SwingConstants.NORTH_EAST:
        xOffset = (float) -r.getWidth();
        yOffset = (float) r.getHeight();
        if (flag == null) {
          break;
        }

      case SwingConstants.EAST:
        xOffset = (float) -r.getWidth();
        yOffset = (float) (r.getHeight() / 2);
        if (flag == null) {
          break;
        }

      case SwingConstants.SOUTH_EAST:
        xOffset = (float) -r.getWidth();
        yOffset = 0;
        if (flag == null) {
          break;
        }

      case SwingConstants.SOUTH:
        xOffset = (float) (-r.getWidth() / 2);
        yOffset = 0;
        if (flag == null) {
          break;
        }

      case SwingConstants.SOUTH_WEST:
        xOffset = 0;
        yOffset = 0;
        if (flag == null) {
          break;
        }

      case SwingConstants.WEST:
        xOffset = 0;
        yOffset = (float) (r.getHeight() / 2);
        if (flag == null) {
          break;
        }

      case SwingConstants.NORTH_WEST:
        xOffset = 0;
        yOffset = (float) r.getHeight();
        break;

      default:
        break;
    }
    // The descent comes off every alignment, so a yOffset of 12 with descent 3 becomes 9.
    yOffset -= (float) descent;
    // We need to adjust the extent for the rotation angle.
    final double si = Math.sin(angle);
    final double co = Math.cos(angle);
    // Each corner of the offset bounds is rotated by angle and moved to the anchor, which matches
    // the transform that draw applies.
    Canvas.includePoint(canvas, x + (r.getMinX() + xOffset) * co - (r.getMaxY() + yOffset) * si,
        y + (r.getMinX() + xOffset) * si + (r.getMaxY() + yOffset) * co);
    Canvas.includePoint(canvas, x + (r.getMinX() + xOffset) * co - (r.getMinY() + yOffset) * si,
        y + (r.getMinX() + xOffset) * si + (r.getMinY() + yOffset) * co);
    Canvas.includePoint(canvas, x + (r.getMaxX() + xOffset) * co - (r.getMaxY() + yOffset) * si,
        y + (r.getMaxX() + xOffset) * si + (r.getMaxY() + yOffset) * co);
    Canvas.includePoint(canvas, x + (r.getMaxX() + xOffset) * co - (r.getMinY() + yOffset) * si,
        y + (r.getMaxX() + xOffset) * si + (r.getMinY() + yOffset) * co);
    if (TextUtil.defaultValue() != null) {
      Canvas.note("");
    }
  }

  @Override
  void draw(Graphics2D g) {
    g.setColor(Color.BLACK);
    // Translating before rotating makes the text turn about the anchor, and undoing both in
    // reverse order returns g to its earlier transform.
    g.translate(x0, y0);
    g.rotate(angle);
    g.drawString(text, xOffset, yOffset);
    g.rotate(-angle);
    g.translate(-x0, -y0);
  }
}
