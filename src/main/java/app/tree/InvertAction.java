/*
 * Inverts the SelectionDialog's picks in place: afterwards the picked set holds every record of
 * the model, plus Record.SENTINEL, minus what was picked before.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;

/** Picks the records of a SelectionDialog that are not picked and drops those that are. */
class InvertAction extends AbstractAction {
    private final SelectionDialog owner;

    InvertAction(SelectionDialog owner) {
        this.owner = owner;
        TextUtil.setActionName(this, "Invert selection");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Set<Record> selected = SelectionDialog.getSelected(owner);
        Set<Record> others = new HashSet<>();
        // The sentinel flips like any record.
        others.add(Record.SENTINEL);
        others.addAll(SelectionDialog.getModel(owner).getBuffers().getItems());
        // The difference is taken before clearing, because the clear empties the set being
        // subtracted: records {A,B}, picked {A} gives {SENTINEL,B}.
        others.removeAll(selected);
        selected.clear();
        selected.addAll(others);
        SelectionDialog.getTree(owner).repaint();
    }
}
