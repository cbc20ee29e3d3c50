/*
 * Keeps the selected view's shown level in step with a selector. Both change events and item
 * events read the selector's current value and set it as the level of the frame's selected view.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SelectionSyncListener3 implements ChangeListener,ItemListener
{
  final MainFrame3 mainFrame;
  private final CollapsibleArea selector;

  SelectionSyncListener3(MainFrame3 $frame, CollapsibleArea $area)
  {
    this.mainFrame = $frame;
    selector = $area;
  }

  @Override
  public void stateChanged(ChangeEvent $change)
  {
    applySelection();
  }

  @Override
  public void itemStateChanged(ItemEvent $event)
  {
    applySelection();
  }

  private void applySelection()
  {
    int index = selector.getValue();
    DocumentView view = mainFrame.getSelectedView();
    // With no tab selected there is no view, so the level is not applied.
    if (view != null)
      view.setLevel(index);
  }
}
