/*
 * Lets the user pick a font size from a fixed list, applies it to every component in the main
 * window's content pane, and then lays the window out again.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Gives the main window's texts the size that the user picks.
 */
class FontAction extends ActionBase {
    final MainWindow host;
    /**
     * The sizes that the dialog lists; the content pane's current size is passed as the first
     * choice.
     */
    private static final Integer[] SIZES = { 10, 12, 14, 16, 18, 20, 24 };

    FontAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Container content = MainWindow.getFrame(host).getContentPane();
        Object chosen = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host),
                JOptionPane.PLAIN_MESSAGE, null, SIZES, content.getFont().getSize());
        // A null choice means the dialog was cancelled, so the fonts stay as they are.
        if (chosen != null) {
            resize(content, (Integer) chosen);
            MainWindow.getFrame(host).validate();
        }
    }

    /**
     * Walks the whole component tree, deriving each font from the component's own, so family and
     * style stay and only the size changes.
     */
    private static void resize(Component component, int size) {
        component.setFont(component.getFont().deriveFont((float) size));
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                resize(child, size);
            }
        }
    }
}
