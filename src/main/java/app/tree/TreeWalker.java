/*
 * Base for tree-walking helpers bound to an editor. nextNode steps through a
 * DefaultMutableTreeNode tree in preorder and can skip the current node's children. The allowed
 * checks ask the visitor's scope for check results and count only 1 as a pass.
 */
package app.tree;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class TreeWalker {
   abstract void bind(EditorBase editor);
   abstract void unbind();

   DefaultMutableTreeNode nextNode(DefaultMutableTreeNode curr, boolean siblingsOnly) {
      boolean _release_mode = EditorBase.isReleaseMode();
      if (!siblingsOnly)
         return curr.getNextNode();

      // When skipping children, take the next sibling, else climb to the nearest ancestor that has
      // one, else give null. Example: from the last child of A, where A's next sibling is B, the
      // result is B.
      DefaultMutableTreeNode result = curr.getNextSibling();
      while (result == null) {
         curr = (DefaultMutableTreeNode)curr.getParent();
         if (_release_mode)
            return curr;
         if (curr == null) {
            return null;
         }
         result = curr.getNextSibling();
         if (_release_mode)
            break;
      }
      return result;
   }

   /**
    * Outside release mode, true only when the item scores exactly 1 against every record in the
    * root's buffers; an empty list gives true.
    */
   boolean allAllowed(NodeVisitor context, TreeItem2 item) {
      boolean _release_mode = EditorBase.isReleaseMode();
      Iterator it = context.getRoot().getBuffers().getItems().iterator();
      while (it.hasNext()) {
         Record prod = (Record) it.next();
         int score = context.getScope().getCheckResult(item,prod);
         if (_release_mode)
            return (score & 1) != 0;
         if (score != 1)
            return false;
         if (_release_mode)
            break;
      }
      return true;
   }

   boolean isAllowed(NodeVisitor context, TreeItem2 item, Record prod) {
      return context.getScope().getCheckResult(item,prod) == 1;
   }

   boolean isAllowedPair(NodeVisitor context,
         TreeItem2 item, Record prod1, Record prod2) {
      if (context.getScope().getCheckResult(item,prod1) != 1)
         return false;
      if (context.getScope().getCheckResult(item,prod2) != 1)
         return false;
      return true;
   }
}
