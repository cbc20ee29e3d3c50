package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

/**
 * Gives the main window the background colour that the user picks.
 */
class ColorAction extends ActionBase {
    final MainWindow host;

    ColorAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Container content = MainWindow.getFrame(host).getContentPane();
        Color color = JColorChooser.showDialog(MainWindow.getFrame(host), MainWindow.getTitle(host), content.getBackground());
        if (color != null) {
            content.setBackground(color);
            content.repaint();
        }
    }
}
