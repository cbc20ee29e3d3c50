/*
 * A tree whose tooltip text comes from the TooltipItem under the mouse pointer.
 */
package app.tree;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class TooltipTree2 extends JTree {
   final ActionTree owner;

   TooltipTree2(ActionTree owner, TreeNode root) {
      super(root);
      this.owner = owner;
   }

   @Override
   public String getToolTipText(MouseEvent event) {
      // Any failure, such as no row under the pointer or a node holding some other object, yields
      // null, meaning no tooltip.
      try {
         TreePath path = this.getPathForLocation(event.getX(), event.getY());
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
         TooltipItem item = (TooltipItem)node.getUserObject();
         return item.getText();
      } catch (Exception e) {
         return null;
      }
   }
}
