/*
 * Gathers the items chosen in a TreeBrowser's left tree and, for each item, reveals in the right
 * tree every catalog node that the item carries as a tag. actionPerformed collects the items into
 * a set from each selected path, choosing by the kind of user object found there. applyToNodes
 * then walks the catalog's ordered nodes for each item. The right-tree selection is cleared before
 * any node is revealed.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ApplyRulesAction extends AbstractAction {
  final TreeBrowser panel;
  private static final String actionKey = "".intern();

  ApplyRulesAction(TreeBrowser browser) {
    this.panel = browser;
    TextUtil.initAction(this, actionKey);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    TreeBrowser.getRightTree(this.panel).clearSelection();
    int flag = NodeGroup.getGlobalFlag();
    // A HashSet, so an item reached through two selected paths is handled only once.
    HashSet items = new HashSet();
    TreePath[] paths = TreeBrowser.getLeftTree(this.panel).getSelectionPaths();
    if (paths == null || paths.length == 0) {
      // With nothing selected in the left tree, items are gathered from the root node instead, and
      // when the global flag is non-zero they are applied at once.
      TreeBrowser.collectRootItems(this.panel, items, TreeBrowser.getRootNode(this.panel));
      if (flag != 0) {
        this.applyToNodes(items);
        return;
      }
    }
    for (int index = 0; index < paths.length; index++) {
      Object userObject = ((DefaultMutableTreeNode) paths[index].getLastPathComponent()).getUserObject();
      if (flag == 0) {
        return;
      }
      // These checks are separate ifs, so each type that matches adds its own items. A context
      // adds its root items, a bookmark its group's items, a module node its item tree, and a
      // NodeItem the item tree of the module it wraps.
      if (userObject instanceof Context2) {
        TreeBrowser.collectRootItems(this.panel, items, (Context2) userObject);
      }
      if (userObject instanceof Bookmark) {
        TreeBrowser.collectGroupItemsFor(this.panel, items, (Bookmark) userObject);
      }
      if (userObject instanceof ModuleNode) {
        TreeBrowser.collectItemTreeFor(this.panel, items, (ModuleNode) userObject);
      }
      if (userObject instanceof NodeItem) {
        TreeBrowser.collectItemTreeFor(this.panel, items, ((NodeItem) userObject).getItem());
      }
      if (flag == 0) {
        break;
      }
    }
    this.applyToNodes(items);
  }

  private void applyToNodes(Collection<ModuleNode> items) {
    int flag = NodeGroup.getGlobalFlag();
    TreeBrowser.getRightTree(this.panel).clearSelection();
    Iterator<ModuleNode> iterator = items.iterator();
    while (iterator.hasNext()) {
      ModuleNode item = iterator.next();
      // Tags are tested in the catalog's ordered-node order, so nodes are revealed in that order.
      // The work grows as items times catalog nodes.
      Iterator tags = TreeBrowser.getCatalog(this.panel).getOrderedNodes().iterator();
      while (tags.hasNext()) {
        TreeNode5 tag = (TreeNode5) tags.next();
        boolean matches = item.hasTag(tag);
        if (flag == 0) {
          return;
        }
        if (matches) {
          TreeBrowser.getRightTree(this.panel).revealNode(tag);
        }
      }
      if (flag == 0) {
        return;
      }
    }
  }

  /**
   * Static bridge that calls the private applyToNodes on the given action.
   */
  static void applyToNodesOf(ApplyRulesAction action, Collection items) {
    action.applyToNodes(items);
  }
}
