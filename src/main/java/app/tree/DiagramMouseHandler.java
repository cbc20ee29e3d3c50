/*
 * Turns mouse input on a graph canvas into box selection, dragging, tooltips and a context menu. A
 * press records the start point and the box under it. Drag events draw a preview offset from that
 * point. The release moves the box by the total offset, drops the pressed box and asks the canvas
 * to redraw and re-layout. Left presses select the box's model, and right presses open the menu,
 * whose delete entry acts on the model kept from the last press.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class DiagramMouseHandler
      implements MouseListener, MouseMotionListener {

   /**
    * Model of the box under the last press; it is only overwritten by a press that hits a box with
    * a model, and a release leaves it in place so menu actions can still read it.
    */
   private ModuleNode pressedItem;
   /**
    * Box under the current press, or null when no drag is in progress; drag and release events do
    * nothing while it is null.
    */
   private TypeBox pressedNode;
   /**
    * Press coordinates in canvas pixels; drag and release offsets are measured from here.
    */
   private int pressX;
   private int pressY;
   /**
    * Stays null when Display reports unlicensed, so right presses then show no menu.
    */
   private JPopupMenu popupMenu;
   final GraphViewPanel canvas;

   DiagramMouseHandler(GraphViewPanel canvas) {
      this.canvas = canvas;
      pressedNode = null;

      if (!Display.isUnlicensed()) {
         popupMenu = new JPopupMenu();
         popupMenu.add(new AlignAction(this, true));
         popupMenu.add(new AlignAction(this, false));
         popupMenu.add(new DeleteAction(this));
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
      pressX = e.getX();
      pressY = e.getY();

      pressedNode = GraphViewPanel.findView(canvas, pressX, pressY);

      if (pressedNode == null) {
         return;
      }

      pressedItem = pressedNode.getModel();

      // A box without a model ends handling here, but pressedNode stays set, so the following
      // release still moves that box.
      if (pressedItem == null) {
         return;
      }

      if (e.getButton() == MouseEvent.BUTTON1) {
         GraphViewPanel.setSelectedNode(canvas, pressedItem);
         canvas.redraw();
      }

      if (e.getButton() == MouseEvent.BUTTON3 && popupMenu != null) {
         popupMenu.show(canvas, pressX, pressY);
      }
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if (pressedNode == null) {
         return;
      }

      int x = e.getX();
      int y = e.getY();

      // Moves by the total offset since the press; a press at (10,20) and a release at (40,25)
      // move the box by (30,5).
      pressedNode.translate(x - pressX, y - pressY);
      pressedNode.clearSelection();
      // Clearing here ends the drag, so later drag events are ignored until the next press on a
      // box.
      pressedNode = null;
      canvas.redraw();
      canvas.refreshLayout();
   }

   @Override
   public void mouseDragged(MouseEvent e) {
      if (pressedNode == null) {
         return;
      }

      int x = e.getX();
      int y = e.getY();
      Component panel = e.getComponent();
      // The preview is painted straight onto the component's current Graphics, outside the normal
      // repaint cycle.
      Graphics g = panel.getGraphics();

      pressedNode.drawDrag(g, x - pressX, y - pressY);
   }

   @Override
   public void mouseMoved(MouseEvent e) {
      // The tooltip shows the hovered box's model path and is cleared over empty space or over a
      // box without a model.
      int x = e.getX();
      int y = e.getY();
      TypeBox view = GraphViewPanel.findView(canvas, x, y);

      if (view == null) {
         canvas.setToolTipText(null);
         return;
      }

      ModuleNode item = view.getModel();

      if (item == null) {
         canvas.setToolTipText(null);
         return;
      }

      canvas.setToolTipText(item.getPath());
   }

   /** An entry of the box menu: takes the pressed box and its links off the graph (the project keeps them). */
   static class DeleteAction extends AbstractAction {
      private final DiagramMouseHandler handler;

      DeleteAction(DiagramMouseHandler handler) {
         super("X");
         this.handler = handler;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // Removes the entry for the model of the last press from the map the canvas returns; if
         // no box maps to that model, nothing else happens.
         Map<ModuleNode, TypeBox> views = GraphViewPanel.getNodeViews(handler.canvas);
         TypeBox pressed = views.remove(handler.pressedItem);
         if (pressed == null) {
            return;
         }
         // Links are cut in both directions between the removed box and each remaining box.
         for (TypeBox view : views.values()) {
            view.unlink(pressed);
            pressed.unlink(view);
         }
         handler.canvas.redraw();
      }
   }

   /**
    * Lets the action classes read the model of the last press.
    */
   static ModuleNode getPressedItem(DiagramMouseHandler pl) {
      return pl.pressedItem;
   }
}
