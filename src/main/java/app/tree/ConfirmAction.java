package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the chart of what a SelectionDialog has picked: the pages as the axes of a radar chart, a record a line. */
class ConfirmAction extends AbstractAction {
    private final SelectionDialog owner;

    ConfirmAction(SelectionDialog owner) {
        this.owner = owner;
        // The name is translated through TextUtil.
        TextUtil.setActionName(this, "Chart");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChartSpec chart = SelectionDialog.resultOf(owner);
        // Nothing picked, so no window opens.
        if (chart == null) {
            return;
        }
        try {
            // A chart that can't be built opens no window.
            OwnedFrame window = new OwnedFrame(SelectionDialog.getDialog(owner).getTitle(), new RadarChart(chart), null);
            OwnedFrame.getFrame(window).setVisible(true);
        } catch (IllegalArgumentException tooFewPages) {
            // the radar chart has told that it needs three pages
        }
    }
}
