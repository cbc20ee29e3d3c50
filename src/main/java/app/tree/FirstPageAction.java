package app.tree;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Shows the first page of the project: its name, tags, references and profile (RowDescriber).
 */
class FirstPageAction extends ActionBase {
    final MainWindow host;

    FirstPageAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        show(host, 0);
    }

    /** Shows the page at the index (kept within the pages), and keeps the index as the window's current page. */
    static void show(MainWindow window, int index) {
        List<ModuleNode> pages = MainWindow.getDocument(window).getPages().getAllItems();
        if (pages.isEmpty()) {
            return;
        }
        int at = Math.max(0, Math.min(index, pages.size() - 1));
        MainWindow.getFrame(window).getRootPane().putClientProperty(FirstPageAction.class, at);
        ModuleNode page = pages.get(at);
        new HelpDialog(page.getDisplayName(), new RowDescriber().describe(page),
                MainWindow.getFrame(window).getGraphicsConfiguration()).send();
    }

    /** The index of the page that the window showed last, 0 before it showed one. */
    static int current(MainWindow window) {
        Object at = MainWindow.getFrame(window).getRootPane().getClientProperty(FirstPageAction.class);
        return at instanceof Integer ? (Integer) at : 0;
    }
}
