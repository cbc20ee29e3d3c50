package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The check box of a chart dialog: while it is ticked, the nodes of the graph are drawn taller. */
class CheckBoxListener implements ActionListener {
    final ChartDialog owner;

    CheckBoxListener(ChartDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Passes the box's state on every click, so unticking sets it back as surely as ticking
        // sets it.
        ChartDialog.getPanel(owner).setDirty(ChartDialog.getCheckBox(owner).isSelected());
    }
}
