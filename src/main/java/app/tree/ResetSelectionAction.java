/*
 * Resets a FilterableTree view by expanding it to depth one and then clearing its selection.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetSelectionAction extends AbstractAction {
  private final FilterableTree tree;

  ResetSelectionAction(FilterableTree tree) {
    this.tree = tree;
    TextUtil.initAction(this, null, "1", null);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    this.tree.expandToDepth(1);
    this.tree.clearSelection();
  }
}
