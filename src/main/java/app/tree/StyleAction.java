/*
 * Lists the installed looks by display name in a dialog with the current look preselected, then
 * switches to the one picked and refreshes the components of every open window so they redraw in
 * it. Cancelling the dialog changes nothing.
 */
package app.tree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Gives the program's windows the look that the user picks among those installed.
 */
class StyleAction extends ActionBase {
    final MainWindow host;

    StyleAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // Maps each shown name to its class name, so a later look with the same name replaces the
        // class of an earlier one.
        Map<String, String> looks = new LinkedHashMap<>();
        for (UIManager.LookAndFeelInfo look : UIManager.getInstalledLookAndFeels()) {
            looks.put(look.getName(), look.getClassName());
        }
        Object chosen = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host),
                JOptionPane.PLAIN_MESSAGE, null, looks.keySet().toArray(), UIManager.getLookAndFeel().getName());
        if (chosen != null) {
            UIManager.setLookAndFeel(looks.get(chosen.toString()));
            for (Window window : Window.getWindows()) {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }
}
