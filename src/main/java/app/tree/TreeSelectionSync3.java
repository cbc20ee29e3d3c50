/*
 * Turns clicks on tree rows into toggles of the owner's selected leaf set rather than ordinary row
 * selection. For each newly added path it gathers the leaves under that node, removing them all if
 * every one is already selected and adding them all otherwise. Afterwards the tree's own selection
 * is cleared and the tree repainted, so the renderer shows the new state and the same row can be
 * clicked again.
 */
package app.tree;

import java.util.Collection;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionSync3 implements TreeSelectionListener {
  final GroupTree model;

  private TreeSelectionSync3(GroupTree model) {
    this.model = model;
  }

  /**
   * Handles changes in the tree selection.
   */
  @Override
  public void valueChanged(TreeSelectionEvent event) {
    int flagmask = NodeGroup.getInverseFlag();
    TreePath[] paths = event.getPaths();
    if (paths == null) return;

    // Walk added paths and update selection model
    for (int i = 0; i < paths.length; i++) {
      try {
        if (flagmask != 0) return;
        // Paths being deselected are skipped; this also makes the event raised by the selection
        // clearing below do nothing.
        if (!event.isAddedPath(i)) continue;

        Object userObject = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();

        // Root node
        if (userObject instanceof Context2) {
          Collection visibleLeaves = GroupTree.visibleOf(model);
          // Example: three visible leaves with two selected, so addAll selects the third; a second
          // click finds all three selected and removes them.
          if (GroupTree.selectedOf(model).containsAll(visibleLeaves)) {
            GroupTree.selectedOf(model).removeAll(visibleLeaves);
          } else {
            GroupTree.selectedOf(model).addAll(visibleLeaves);
          }
        }

        // Group node
        if (userObject instanceof Bookmark) {
          Bookmark group = (Bookmark) userObject;
          Collection leaves = GroupTree.groupItemsOf(model, group);
          if (GroupTree.selectedOf(model).containsAll(leaves)) {
            GroupTree.selectedOf(model).removeAll(leaves);
          } else {
            GroupTree.selectedOf(model).addAll(leaves);
          }
        }

        // Item node
        if (userObject instanceof ModuleNode) {
          ModuleNode item = (ModuleNode) userObject;
          Collection leaves = GroupTree.leafItemsOf(model, item);
          if (GroupTree.selectedOf(model).containsAll(leaves)) {
            GroupTree.selectedOf(model).removeAll(leaves);
          } else {
            GroupTree.selectedOf(model).addAll(leaves);
          }
        }
      } catch (Exception ignored) {
        // A failure on one path is logged and the loop moves on to the next path.
        DebugLog.debug(ignored);
      }
    }

    // Clearing the selection lets the next click on this row register as an added path again.
    model.removeSelectionPaths(model.getSelectionPaths());
    model.repaint();
  }

  /**
   * The tag argument is not used; this just delegates to the private constructor.
   */
  TreeSelectionSync3(GroupTree model, ListenerTag tag) {
    this(model);
  }
}
