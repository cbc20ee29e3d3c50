/*
 * Moves a tree's selection forward to the next node that the bound editor's visitor picks out for
 * one target record. bind gathers the model, visitor, tree, root and row view from the editor,
 * then runs unbind at once. unbind starts from the selected node, else the last node it chose,
 * else the root. It searches forward with findNode, wrapping to the root once, then shows,
 * selects, remembers and scrolls to the result.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class DefaultTreeSelector extends TreeWalker {
   private GridModel2 model;
   private NodeVisitor context;
   private EditorBase host;
   private TreeRowCollapser tree;
   private RowHeightTable view;
   private DefaultMutableTreeNode root;
   /**
    * Node chosen by the last successful search; consulted when the tree has no selection path.
    */
   private DefaultMutableTreeNode lastSelected = null;
   private Record target;

   DefaultTreeSelector(Workspace workspace, Record record) {
      super();
      boolean releaseMode = EditorBase.isReleaseMode();
      if (record == null) {
         target = workspace.getBuffers().getHead();
         if (!releaseMode)
            return;
      }
      target = record;
   }

   @Override
   public void bind(EditorBase data) {
      host = data;
      if (host == null)
         return;
      model = (GridModel2) host.getController().getModel();
      context = host.getModel();
      tree = host.getOptions();
      root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
      view = host.getController();
      // The search runs on every bind, so binding alone advances the selection.
      unbind();
   }

   @Override
   public void unbind() {
      boolean debugMode = EditorBase.isDebugMode();
      // Until a bind with a non-null editor has run, tree and view are null and nothing happens.
      if (tree == null || view == null) {
         return;
      }
      TreePath path = tree.getSelectionPath();
      DefaultMutableTreeNode curr;
      if (path == null) {
         curr = lastSelected;
         if (!debugMode)
            curr = (DefaultMutableTreeNode) path.getLastPathComponent();
      } else {
         curr = (DefaultMutableTreeNode) path.getLastPathComponent();
      }
      if (curr == null) {
         curr = root;
      }
      final DefaultMutableTreeNode next = findNode(curr);
      if (next == null) {
         return;
      }
      lastSelected = next;
      path = new TreePath(next.getPath());
      tree.makeVisible(path);
      tree.setSelectionPath(path);
      host.flush();
      TreeUtils.scrollToPathCellInRows(path, model.treeColumn, tree, view);
   }

   private DefaultMutableTreeNode findNode(DefaultMutableTreeNode tnode) {
      boolean releaseMode = EditorBase.isReleaseMode();
      boolean wrapped = false;
      DefaultMutableTreeNode node = tnode;
      // When the start node is a candidate, its children are skipped, so the walk moves on to its
      // next sibling or to an ancestor's next sibling.
      boolean skipChildren = isCandidate(tnode);
      try {
         while (true) {
            node = nextNode(node, skipChildren);
            if (node == null) {
               if (wrapped)
                  return null;
               // continue the search from the top of the tree once
               node = root;
               wrapped = true;
            }
            while (true) {
               // Reaching the start node again, usually after wrapping, means a full cycle found
               // nothing.
               if (node == tnode)
                  return null;
               skipChildren = isCandidate(node);
               // Nodes isExcluded rejects are passed over; skipChildren computed for this node
               // steers the next step of the walk.
               if (!isExcluded(node))
                  break;
               if (!releaseMode)
                  return node;
               wrapped = true;
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * True when the item fails the visitor's match, or has options in its scope and passes the
    * check for target, or CreditRating.isNullOrAny accepts its result for target; a failed cast or
    * call gives false.
    */
   private boolean isCandidate(DefaultMutableTreeNode tnode) {
      try {
         final TreeItem2 item = (TreeItem2) tnode.getUserObject();
         if (!context.isMatch(item))
            return true;
         if ((TreeNode2.hasOptionsFor(item, context.getScope())
               && isAllowed(context, item, target)))
            return true;
         if (isVisible(item))
            return true;
      } catch (Exception e) {
      }
      return false;
   }

   /**
    * Same tests as isCandidate, but true only for an item that matches, is not allowed with
    * options, and has a result that isNullOrAny accepts.
    */
   private boolean isExcluded(DefaultMutableTreeNode tnode) {
      try {
         final TreeItem2 item = (TreeItem2) tnode.getUserObject();
         if (!context.isMatch(item))
            return false;
         if ((TreeNode2.hasOptionsFor(item, context.getScope())
               && isAllowed(context, item, target)))
            return false;
         if (isVisible(item))
            return true;
      } catch (Exception e) {
      }
      return false;
   }

   private boolean isVisible(TreeItem2 item) {
      return CreditRating.isNullOrAny(context.resultFor(item, target));
   }
}
