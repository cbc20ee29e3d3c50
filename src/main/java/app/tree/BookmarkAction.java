/*
 * Asks the user for a name in an input dialog carrying the window's title, adds a new group of
 * pages by that name to the window's document, then marks the document changed and lays the window
 * out again.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Adds a group of pages that the user names to the project.
 */
class BookmarkAction extends ActionBase {
    final MainWindow host;

    BookmarkAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Context2 pages = MainWindow.getDocument(host).getPages();
        String name = JOptionPane.showInputDialog(MainWindow.getFrame(host), null, MainWindow.getTitle(host), JOptionPane.QUESTION_MESSAGE);
        if (MainWindow.isBlankFor(host, name)) {
            return;
        }
        // The name is trimmed before makeUniqueName gets it, so leading or trailing spaces never
        // reach the new group.
        pages.addGroup(new Bookmark(pages, pages.makeUniqueName(name.trim()), ""));
        MainWindow.getDocument(host).markDirty();
        MainWindow.refreshLayoutFor(host);
    }
}
