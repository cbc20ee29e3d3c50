package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Adds to a ListPanel the item that the user chooses among those of the given items that it does not list yet.
 */
class ListAction extends AbstractAction {
    private final ListPanel owner;
    private final List items;

    ListAction(ListPanel owner, List items, Object token) {
        super("+");
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Object> choices = new ArrayList<>(items);
        // Items that the panel already lists are left out, so no item is listed twice.
        choices.removeIf(item -> owner.getModel().contains(item));
        // No dialog appears once every item is listed.
        if (choices.isEmpty()) {
            return;
        }
        // The first remaining item is preselected.
        Object chosen = JOptionPane.showInputDialog(owner, null, null, JOptionPane.QUESTION_MESSAGE, null,
                choices.toArray(), choices.get(0));
        // A cancelled dialog returns null and adds nothing.
        if (chosen != null) {
            owner.getModel().addElement(chosen);
        }
    }
}
