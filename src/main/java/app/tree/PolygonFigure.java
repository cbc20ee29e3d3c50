/*
 * Fills a polygon built from integer vertex arrays and grows the canvas over its vertices.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;

class PolygonFigure extends Figure {
   private Shape shape;
   private final Color color;
   final Canvas canvas;

   PolygonFigure(Canvas canvas, Color col, int[] xs, int[] ys) {
      super(canvas, null);
      String label = Canvas.defaultLabel();
      this.canvas = canvas;
      this.color = col;
      // The point count is xs.length, so ys must hold at least that many values; java.awt.Polygon
      // throws otherwise.
      this.shape = new Polygon(xs, ys, xs.length);

      for(int i = 0; i < xs.length; ++i) {
         canvas.extendTo(xs[i], ys[i]);
         if (label != null) {
            break;
         }
      }

   }

   @Override
   void draw(Graphics2D g) {
      g.setColor(this.color);
      g.fill(this.shape);
   }
}
