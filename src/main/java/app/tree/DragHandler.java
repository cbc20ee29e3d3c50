/*
 * Lets the user drag graph nodes and shows module paths as tooltips. A press records the start
 * point and the GraphNode under it, a drag draws a preview shifted by the distance from that
 * point, and the release moves the node by the total shift and refreshes the view. A press that
 * hits no node leaves hovered null, so the drag and release that follow do nothing.
 */
package app.tree;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class DragHandler implements MouseListener, MouseMotionListener {
   private int startX;
   private int startY;
   private GraphNode hovered;
   final GraphView view;

   private DragHandler(GraphView view) {
      this.view = view;
      this.hovered = null;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
      this.startX = event.getX();
      this.startY = event.getY();
      this.hovered = GraphView.findView(this.view, this.startX, this.startY);
   }

   @Override
   public void mouseReleased(MouseEvent event) {
      if (this.hovered != null) {
         int endX = event.getX();
         int endY = event.getY();
         // For example, a press at (100, 50) and a release at (130, 40) move the node by (30,
         // -10); clearing hovered keeps a later release from moving it again.
         this.hovered.moveBy(endX - this.startX, endY - this.startY);
         this.hovered = null;
         this.view.refresh();
      }
   }

   @Override
   public void mouseDragged(MouseEvent event) {
      if (this.hovered != null) {
         int endX = event.getX();
         int endY = event.getY();
         Graphics g = event.getComponent().getGraphics();
         this.hovered.drawDragPreview(g, endX - this.startX, endY - this.startY);
      }
   }

   @Override
   public void mouseMoved(MouseEvent event) {
      int x = event.getX();
      int y = event.getY();
      // The tooltip shows the module path of the node under the pointer, and it is cleared when
      // there is no node there or the node has no module.
      GraphNode hit = GraphView.findView(this.view, x, y);
      if (hit == null) {
         this.view.getCanvas().setToolTipText(null);
      } else {
         ModuleNode g = hit.getItem();
         if (g == null) {
            this.view.getCanvas().setToolTipText(null);
         } else {
            this.view.getCanvas().setToolTipText(g.getPath());
         }
      }
   }

   // Lets GraphView reach the private constructor.
   DragHandler(GraphView view, DragHandlerTag tag) {
      this(view);
   }
}
