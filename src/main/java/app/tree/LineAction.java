package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Draws the lines between the entries of the trees, or no longer draws them.
 */
class LineAction extends ActionBase {
    final MainWindow host;

    LineAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // UIManager.getBoolean gives false while the key is unset, so the first call turns the
        // lines on.
        UIManager.put("Tree.paintLines", !UIManager.getBoolean("Tree.paintLines"));
        // Existing trees keep their old look until their UI is rebuilt from the new default.
        SwingUtilities.updateComponentTreeUI(MainWindow.getFrame(host));
    }
}
