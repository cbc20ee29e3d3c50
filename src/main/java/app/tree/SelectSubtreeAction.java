/*
 * Takes the tag nodes selected in a TreeBrowser's right tree and gathers each of them with its
 * visible descendants. It then reveals, in the left tree, the items from the root node that carry
 * any gathered tag. The left-tree selection is cleared first. Nothing is revealed when the right
 * tree has no selection.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class SelectSubtreeAction extends AbstractAction {
  final TreeBrowser panel;
  private static final String actionKey = "".intern();

  SelectSubtreeAction(TreeBrowser browser) {
    this.panel = browser;
    TextUtil.initAction(this, actionKey);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    int flag = NodeGroup.getInverseFlag();
    TreeBrowser.getLeftTree(this.panel).clearSelection();
    TreePath[] paths = TreeBrowser.getRightTree(this.panel).getSelectionPaths();
    if (paths == null || paths.length == 0) {
      return;
    }
    // A set, so a tag reached through several selected ancestors is tested only once per item.
    Set<TreeNode5> tags = new HashSet<>();
    for (int index = 0; index < paths.length; index++) {
      Object userObject = ((DefaultMutableTreeNode) paths[index].getLastPathComponent()).getUserObject();
      if (userObject instanceof TreeNode5) {
        this.addSubtree(tags, (TreeNode5) userObject);
      }
      if (flag != 0) {
        break;
      }
    }
    // reveal every item that carries one of the collected tags
    Iterator items = TreeBrowser.getRootNode(this.panel).getAllItems().iterator();
    while (items.hasNext()) {
      ModuleNode item = (ModuleNode) items.next();
      Iterator<TreeNode5> tagIterator = tags.iterator();
      while (tagIterator.hasNext()) {
        boolean matches = item.hasTag(tagIterator.next());
        if (flag != 0) {
          return;
        }
        if (matches) {
          // An item with several matching tags has revealNode called once for each match.
          TreeBrowser.getLeftTree(this.panel).revealNode(item);
        }
      }
      if (flag != 0) {
        return;
      }
    }
  }

  /**
   * Adds the tag itself first, and a tag without visible children adds only itself. Otherwise the
   * first visible child is always visited recursively, and the following children are visited only
   * while the global flag is non-zero.
   */
  private void addSubtree(Set<TreeNode5> tags, TreeNode5 tag) {
    int flag = NodeGroup.getGlobalFlag();
    tags.add(tag);
    if (!tag.hasVisibleChildren()) {
      return;
    }
    Iterator children = tag.getVisibleChildren().iterator();
    do {
      if (!children.hasNext()) {
        return;
      }
      this.addSubtree(tags, (TreeNode5) children.next());
    }
    while (flag != 0);
  }
}
