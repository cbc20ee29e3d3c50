package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JScrollPane;

/**
 * Gives the main window's page view, which fills the window, the background colour that the user picks.
 */
class ColorAction extends ActionBase {
    final MainWindow host;

    ColorAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        JScrollPane pane = pageView(MainWindow.getFrame(host).getContentPane());
        Component view = pane.getViewport().getView();
        // null when the dialog is cancelled, and then nothing changes.
        Color color = JColorChooser.showDialog(MainWindow.getFrame(host), MainWindow.getTitle(host), view.getBackground());
        if (color != null) {
            // The scroll pane and its view both take the colour, so that no area keeps the old
            // one.
            pane.setBackground(color);
            view.setBackground(color);
            pane.repaint();
        }
    }

    /** The scroll pane of the page view among the window's parts (MainWindow.refreshLayout adds it). */
    private static JScrollPane pageView(Container content) {
        // The first scroll pane among the direct children is taken.
        for (Component part : content.getComponents()) {
            if (part instanceof JScrollPane) {
                return (JScrollPane) part;
            }
        }
        return null;
    }

    /**
     * Gives the page view that the main window makes anew the look of the one that it replaces: this action's
     * colour, the text size of FontAction and the orientation of FlipAction.
     */
    static void keepLook(JScrollPane from, JScrollPane to) {
        // A null source leaves the new page view as it was made.
        if (from != null) {
            Component old = from.getViewport().getView();
            Component view = to.getViewport().getView();
            to.setBackground(from.getBackground());
            // Background and font are taken from the old view, not from its pane. FontAction sets
            // the text size on the view.
            view.setBackground(old.getBackground());
            view.setFont(old.getFont());
            // Applies the orientation to the new pane and to everything inside it.
            to.applyComponentOrientation(from.getComponentOrientation());
        }
    }
}
