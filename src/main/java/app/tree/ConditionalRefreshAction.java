/*
 * Confirms a DualTreeWindow, asking the user first only when it has pending changes.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConditionalRefreshAction extends AbstractAction {
  final DualTreeWindow panel;
  private static final String actionKey = "".intern();

  ConditionalRefreshAction(DualTreeWindow window) {
    this.panel = window;
    TextUtil.initAction(this, actionKey);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // confirmWindow runs when nothing is pending, or when askConfirmation returns false for the
    // dialog shown over the window's frame.
    if (!DualTreeWindow.hasPendingChanges(this.panel)
        || !DialogReporter.askConfirmation(DualTreeWindow.getFrame(this.panel),
            DualTreeWindow.getTitle(this.panel))) {
      DualTreeWindow.confirmWindow(this.panel);
    }
  }
}
