package app.tree;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Shared base for shapes that belong to an owner and report their bounds.
 */
abstract class BaseShape {

  Shape shape;

  final Checks owner;

  BaseShape(Checks owner) {
    this.owner = owner;
  }

  /**
   * Renders the shape to the provided graphics context.
   */
  abstract void draw(Graphics2D g);

  /**
   * Returns the shape bounds for layout calculations.
   */
  Rectangle2D getShapeBounds() {
    Rectangle2D sb = shape.getBounds();
    return sb;
  }

  /**
   * Expands the provided rectangle to include this shape.
   */
  void expandBounds(Rectangle bounds) {
    bounds.add(
        getShapeBounds());
  }
}
