/*
 * Strokes a straight segment with a given width and color; the constructor keeps the Line2D and
 * the stroke and grows the canvas over the endpoints.
 */
package app.tree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

class LineFigure extends Figure {
   private Shape shape;
   private final Color color;
   private final Stroke stroke;
   final Canvas canvas;

   LineFigure(Canvas canvas, double w, Color col, double x0, double y0, double x1, double y1) {
      super(canvas, null);
      this.canvas = canvas;
      this.color = col;
      this.stroke = new BasicStroke((float)w);
      this.shape = new Line2D.Double(x0, y0, x1, y1);
      // Only the endpoint coordinates reach extendTo; the half of the stroke width that reaches
      // past them is not added.
      canvas.extendTo(x0, x1, y0, y1);
   }

   @Override
   void draw(Graphics2D g) {
      g.setColor(this.color);
      g.setStroke(this.stroke);
      g.draw(this.shape);
   }
}
