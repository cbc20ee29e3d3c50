package app.tree;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows the page of the project that the user names.
 */
class FindAction extends ActionBase {
    final MainWindow host;

    FindAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        String name = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host), JOptionPane.QUESTION_MESSAGE);
        if (MainWindow.isBlankFor(host, name)) {
            return;
        }
        ModuleNode page = MainWindow.getDocument(host).getPages().findItem(name.trim());
        if (page == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        FirstPageAction.show(host, MainWindow.getDocument(host).getPages().getAllItems().indexOf(page));
    }
}
