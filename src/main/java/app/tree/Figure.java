package app.tree;

import java.awt.Graphics2D;

abstract class Figure {
   final Canvas owner;

   private Figure(Canvas canvas) {
      this.owner = canvas;
   }

   abstract void draw(Graphics2D g);

   // Lets subclasses reach the private constructor.
   Figure(Canvas canvas, FigureTag tag) {
      this(canvas);
   }

}
