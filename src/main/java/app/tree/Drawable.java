/*
 * Base for graph items that take up a rectangle in graph coordinates (bounds) inside a zoomable,
 * scrolled panel. The edge getters read bounds, translate shifts it in place, contains maps it to
 * screen coordinates for hit tests, and drawDrag paints an XOR preview while an item is dragged.
 */
package app.tree;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

abstract class Drawable {
   final Placement bounds;
   protected final BaseGraphPanel view;
   int dragX;
   int dragY;
   /**
    * Set by drawDrag once a preview has been drawn and cleared by clearSelection; it decides
    * whether the old preview is drawn over again first.
    */
   private boolean selected;

   Drawable(BaseGraphPanel offset, Placement bnd) {
      this.view = offset;
      this.bounds = bnd;
   }

   Placement getBounds() {
      return this.bounds;
   }

   int getCenterX() {
      return this.bounds.getX() + this.bounds.getWidth() / 2;
   }

   int getCenterY() {
      return this.bounds.getY() + this.bounds.getHeight() / 2;
   }

   /**
    * Computes the same value as getCenterX.
    */
   int getMidX() {
      return this.bounds.getX() + this.bounds.getWidth() / 2;
   }

   int getTop() {
      return this.bounds.getY();
   }

   int getHorizontalCenter() {
      return this.bounds.getX() + this.bounds.getWidth() / 2;
   }

   int getBottom() {
      return this.bounds.getY() + this.bounds.getHeight();
   }

   int getRight() {
      return this.bounds.getX() + this.bounds.getWidth();
   }

   int getLeft() {
      return this.bounds.getX();
   }

   abstract void moveTo(int x, int y);

   void translate(int dx, int dy) {
      this.bounds.setX(this.bounds.getX() + dx);
      this.bounds.setY(this.bounds.getY() + dy);
   }

   /**
    * Screen x is zoom × (graph x − offset). For example, x 10, width 20, offset 0 and zoom 2 give
    * 20 to 60; the edges are excluded, so x 20 misses.
    */
   boolean contains(int x, int y) {
      double zoom = this.view.getZoom();
      double xLeft = zoom * (double)(this.bounds.getX() - this.view.getOffsetX());
      double xRight = zoom * (double)(this.bounds.getX() + this.bounds.getWidth() - this.view.getOffsetX());
      double yTop = zoom * (double)(this.bounds.getY() - this.view.getOffsetY());
      double yBottom = zoom * (double)(this.bounds.getY() + this.bounds.getHeight() - this.view.getOffsetY());
      return xLeft < (double)x && (double)x < xRight && yTop < (double)y && (double)y < yBottom;
   }

   abstract void refresh();

   void clearSelection() {
      this.selected = false;
   }

   void drawDrag(Graphics g, int mx, int my) {
      Graphics2D g2 = (Graphics2D)g;
      g2.setXORMode(Color.white);
      double zoom = this.view.getZoom();
      g2.scale(zoom, zoom);
      // This draw runs before dragX and dragY change, so it repeats the previous call's drawing,
      // and in XOR mode drawing the same pixels twice restores them.
      if (this.selected) {
         this.draw(g2);
      }

      this.selected = true;
      this.dragX = this.bounds.getX() + mx;
      this.dragY = this.bounds.getY() + my;
      this.draw(g2);
   }

   abstract void draw(Graphics2D g);

   public int getWidth() {
      return this.getBounds().getWidth();
   }
}
