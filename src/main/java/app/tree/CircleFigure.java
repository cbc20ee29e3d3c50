/*
 * Fills a circle given by its center and radius; the constructor builds the bounding ellipse once
 * and grows the canvas to cover it, so draw only has to fill it.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

class CircleFigure extends Figure {
   private Shape shape;
   private final Color color;
   final Canvas canvas;

   CircleFigure(Canvas canvas, Color col, double mx, double my, double r) {
      super(canvas, null);
      this.canvas = canvas;
      this.color = col;
      this.shape = new Ellipse2D.Double(mx - r, my - r, 2.0D * r, 2.0D * r);
      canvas.extendTo(mx - r, mx + r, my - r, my + r);
   }

   @Override
   void draw(Graphics2D g) {
      g.setColor(this.color);
      g.fill(this.shape);
   }
}
