/*
 * Adds every selected entry to every selected item of a DualTreeWindow, then tells the window's
 * left tree that its structure changed. The action starts disabled when the window is read-only.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;

final class ApplyAllAction extends AbstractAction {
  final DualTreeWindow panel;
  private static final String actionKey = "".intern();

  ApplyAllAction(DualTreeWindow window) {
    this.panel = window;
    TextUtil.initAction(this, actionKey);
    // Enablement is decided here, once, when the action is built.
    this.setEnabled(!DualTreeWindow.isReadOnly(window));
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    int flag = NodeGroup.getInverseFlag();
    // The selected items are refreshed before the emptiness check, so the check sees the current
    // selection. With no items, no entry is added and the tree is not notified.
    DualTreeWindow.refreshSelectedItems(this.panel);
    if (DualTreeWindow.getSelectedItems(this.panel).isEmpty()) {
      return;
    }
    DualTreeWindow.refreshSelectedEntries(this.panel);
    Iterator items = DualTreeWindow.getSelectedItems(this.panel).iterator();
    outer:
    while (items.hasNext()) {
      ModuleNode item = (ModuleNode) items.next();
      if (flag != 0) {
        break;
      }
      for (Tag entry : (Set<Tag>) DualTreeWindow.getSelectedEntries(this.panel)) {
        // Each item-entry pair is added, so two items and three entries make six addEntry calls.
        DualTreeWindow.addEntry(this.panel, item, entry);
        if (flag != 0) {
          continue outer;
        }
      }
      if (flag != 0) {
        break;
      }
    }
    DualTreeWindow.getLeftTree(this.panel).treeDidChange();
  }
}
