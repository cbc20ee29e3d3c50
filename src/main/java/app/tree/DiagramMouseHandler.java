package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;

class DiagramMouseHandler
      implements MouseListener, MouseMotionListener {

   private ModuleNode pressedItem;
   private TypeBox pressedNode;
   private int pressX;
   private int pressY;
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

      pressedNode.translate(x - pressX, y - pressY);
      pressedNode.clearSelection();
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
      Graphics g = panel.getGraphics();

      pressedNode.drawDrag(g, x - pressX, y - pressY);
   }

   @Override
   public void mouseMoved(MouseEvent e) {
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

   static ModuleNode getPressedItem(DiagramMouseHandler pl) {
      return pl.pressedItem;
   }
}
