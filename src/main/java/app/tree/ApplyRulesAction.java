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
    int flag = Scope.getGlobalFlag();
    HashSet items = new HashSet();
    TreePath[] paths = TreeBrowser.getLeftTree(this.panel).getSelectionPaths();
    if (paths == null || paths.length == 0) {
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
      if (userObject instanceof Context2) {
        TreeBrowser.collectRootItems(this.panel, items, (Context2) userObject);
      }
      if (userObject instanceof Category) {
        TreeBrowser.collectGroupItemsFor(this.panel, items, (Category) userObject);
      }
      if (userObject instanceof Item2) {
        TreeBrowser.collectItemTreeFor(this.panel, items, (Item2) userObject);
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

  private void applyToNodes(Collection<Item2> items) {
    int flag = Scope.getGlobalFlag();
    TreeBrowser.getRightTree(this.panel).clearSelection();
    Iterator<Item2> iterator = items.iterator();
    while (iterator.hasNext()) {
      Item2 item = iterator.next();
      Iterator tags = TreeBrowser.getCatalog(this.panel).getSelectableItems().iterator();
      while (tags.hasNext()) {
        Tag2 tag = (Tag2) tags.next();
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

  static void applyToNodesOf(ApplyRulesAction action, Collection items) {
    action.applyToNodes(items);
  }
}
