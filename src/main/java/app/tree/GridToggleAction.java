package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The check box of a graph dialog: while it is ticked, each module shows its values under its name. */
class GridToggleAction implements ActionListener {
    final GraphDialog owner;

    GridToggleAction(GraphDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The lock follows the box's state at each click.
        GraphDialog.getCanvas(owner).setLocked(GraphDialog.getGridCheckBox(owner).isSelected());
    }
}
