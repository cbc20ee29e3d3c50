package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the chart of the rows of the left tree of a MainFrame (ChartDialog): its modules, and its groups while
 * they are collapsed; the chart follows the tree as it opens and closes, and selects the row selected there.
 */
class ShowChartAction extends AbstractAction {
    final MainFrame owner;

    ShowChartAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChartDialog dialog = MainFrame.getSelectionObserver(owner);
        // The dialog is made once and kept on the frame; later calls show it again.
        if (dialog == null) {
            MainFrame.setSelectionObserver(owner, new ChartDialog(MainFrame.getSession(owner),
                    MainFrame.getTitleOf(owner), MainFrame.getFrame(owner)));
        } else {
            dialog.setVisible(true);
        }
        // The rows are refreshed either way, so a new dialog also gets the current rows.
        MainFrame.callRefreshRowList(owner);
    }
}
