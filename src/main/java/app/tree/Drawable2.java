package app.tree;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Shape that can draw itself and report its bounds.
 */
interface Drawable2 {

  /**
   * Draws this shape using the provided graphics context.
   */
  void draw(Graphics2D g);

  /**
   * Expands the provided rectangle to include this shape.
   */
  void expandBounds(Rectangle target);
}
