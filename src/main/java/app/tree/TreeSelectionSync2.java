/*
 * Copies a selection made in another tree onto the frame's left tree. It clears the left tree's
 * selection, turns the newly selected node's user object into a ModuleNode and, if one is found,
 * selects that module and scrolls it into view. Any exception along the way is swallowed, leaving
 * the left tree with no selection.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionSync2 implements TreeSelectionListener {

  final MainFrame.TreePanel owner;

  TreeSelectionSync2(MainFrame.TreePanel panel) {
    owner = panel;
  }

  @Override
  public void valueChanged(
    TreeSelectionEvent event
  ) {
    ModuleNode match;
    TreePath path;

    try {

  /*
   * Clear behind, then advance Selection to match
   */

      MainFrame
        .getLeftTree(
          owner.frame
        )
        .clearSelection();

      path =
        event.getPath();

      // A last path component that is not a DefaultMutableTreeNode throws ClassCastException,
      // which the catch below swallows.
      match =
        toItem(
          (
            (DefaultMutableTreeNode)
              path.getLastPathComponent()
          ).getUserObject()
        );

      if (
        match !=
          null
      ) {
        path =
          MainFrame
            .getLeftModel(
              owner.frame
            )
            .getPath(
              match
            );

        MainFrame
          .getLeftTree(
            owner.frame
          )
          .setSelectionPath(
            path
          );

        MainFrame
          .getLeftTree(
            owner.frame
          )
          .scrollPathToVisible(
            path
          );
      }
    }
    catch (Exception ignore) {
    }
  }

  /**
   * Accepts a ModuleNode directly, or a LabeledValue whose value is a ModuleNode or a
   * VariantWeights with a destination. A null value casts to null, so the first try returns null.
   * A payload of neither type throws a ClassCastException up to valueChanged.
   */
  private ModuleNode toItem(
    Object payload
  ) {
    LabeledValue labeled;

    if (
      (payload
        instanceof ModuleNode)
    ) {
      return
        (ModuleNode)
          payload;
    }

    labeled =
      (LabeledValue)
        payload;

    try {
      return
        (ModuleNode)
          labeled
            .getValue();
    }
    catch (Exception ignore) {
    }

    try {
      return
        (
          (VariantWeights)
            labeled
              .getValue()
        )
          .getDestination();
    }
    catch (Exception ignore) {
      return
        null;
    }
  }
}
