/*
 * Fills an axis-aligned rectangle given by a corner, a width and a height, and grows the canvas
 * over its exact double extent.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics2D;

class RectFigure extends Figure {
   private final double x;
   private final double y;
   private final double width;
   private final double height;
   private final Color color;
   final Canvas canvas;

   RectFigure(Canvas canvas, Color col, double x, double y, double w, double h) {
      super(canvas, null);
      this.canvas = canvas;
      this.color = col;
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      canvas.extendTo(x, x + w, y, y + h);
   }

   @Override
   void draw(Graphics2D g) {
      g.setColor(this.color);
      // The casts truncate: x 2.7 and width 3.6 fill from 2 for 3 pixels, while the canvas was
      // extended from 2.7 to 6.3.
      g.fillRect((int)this.x, (int)this.y, (int)this.width, (int)this.height);
   }
}
