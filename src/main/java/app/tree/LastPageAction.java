package app.tree;

import java.awt.event.ActionEvent;

/**
 * Shows the last page of the project.
 */
class LastPageAction extends ActionBase {
    final MainWindow host;

    LastPageAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        FirstPageAction.show(host, MainWindow.getDocument(host).getPages().getItemCount() - 1);
    }
}
