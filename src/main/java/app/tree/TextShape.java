package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Black text drawn at a fixed position; bounds are measured with the owner's
 * font.
 */
class TextShape implements Drawable2 {

  private final String text;
  private final int x;
  private final int y;

  final FormulaPanel owner;

  TextShape(FormulaPanel owner, String text, int x, int y) {
    this.owner = owner;
    this.text = text;
    this.x = x;
    this.y = y;
  }

  /**
   * Draws the string starting at the given baseline x/y with black paint.
   */
  @Override
  public void draw(Graphics2D g) {
    g.setColor(Color.black);
    g.drawString(text, x, y);
  }

  /**
   * Expands bounds by measuring the string at the supplied location.
   */
  @Override
  public void expandBounds(Rectangle bounds) {
    Graphics2D g = (Graphics2D) owner.getGraphics();
    Font f = g.getFont();
    FontRenderContext frc = g.getFontRenderContext();
    Rectangle2D sb = f.getStringBounds(text, frc);
    bounds.add(
        new Rectangle(x, y, sb.getBounds().width, sb.getBounds().height));
  }
}
