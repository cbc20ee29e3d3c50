/*
 * Re-applies the current value of the given CollapsibleArea to the owning dialog's item list
 * whenever the observed item changes state, ignoring the event's details.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateListener implements ItemListener {
    private final CollapsibleArea item;
    final SelectionDialog owner;

    public ItemStateListener(SelectionDialog parent, CollapsibleArea i) {
        this.owner = parent;
        this.item = i;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        int i = item.getValue();
        SelectionDialog.getItemList(owner).applyToSelection(i);
    }
}
