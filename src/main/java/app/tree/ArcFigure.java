/*
 * Fills a circular sector. The constructor turns a center, a radius and radian start and stop
 * angles into the integer box and degree values that Graphics2D.fillArc needs, and it extends the
 * canvas to cover the whole circle.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;

class ArcFigure extends Figure {
   private int x;
   private int y;
   private int d;
   private int startDeg;
   private int sweepDeg;
   private final Color color;
   final Canvas canvas;

   ArcFigure(Canvas canvas, Color col, double mx, double my, double r, double start, double stop) {
      super(canvas, null);
      this.canvas = canvas;
      this.color = col;
      this.x = (int)Math.round(mx - r);
      this.y = (int)Math.round(my - r);
      this.d = (int)Math.round(2.0D * r);
      // For example, start 0 and stop π/2 give startDeg 0 and sweepDeg 90, which fillArc measures
      // counterclockwise from three o'clock.
      this.startDeg = (int)Math.round(Math.toDegrees(start));
      this.sweepDeg = (int)Math.round(Math.toDegrees(stop - start));
      canvas.extendTo(mx - r, mx + r, my - r, my + r);
   }

   @Override
   void draw(Graphics2D g) {
      g.setColor(this.color);
      g.fillArc(this.x, this.y, this.d, this.d, this.startDeg, this.sweepDeg);
   }
}
