package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Shows a tree's rows down to the level chosen in a tool bar's level chooser: below the selected rows, or all. */
class TreeActionListener implements ItemListener {
    private final CollapsibleArea area;
    private final FilterableTree tree;

    TreeActionListener(CollapsibleArea area, FilterableTree tree) {
        this.area = area;
        this.tree = tree;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            tree.expandRowsToDepth(area.getValue(), null, false);
        }
    }
}
