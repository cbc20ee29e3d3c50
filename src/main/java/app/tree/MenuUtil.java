package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** The menu files of the definitions folder: each is read as a document and kept for the menus built from it. */
final class MenuUtil {
    /**
     * Shared by all menus, and it grows with each file that process reads.
     */
    private static final List<Node2> menus = new ArrayList<>();

    private MenuUtil() {
    }

    /** The attribute of a menu file's entry that gives the page it opens; {key} stands for the item's key. */
    static final String HREF = "href";
    static final String KEY = "{key}";

    /**
     * Fills the menu with the entries of the menu files for the item: each element of a file that names a page is
     * an entry, its text the label; choosing it opens the page for the item. The menu is off when it has no entry.
     */
    static void populate(JMenu menu, TreeNode2 item, NodeGroup scope) {
        // Cleared first so repeated calls do not stack up entries.
        menu.removeAll();
        if (item != null) {
            for (Node2 file : menus) {
                for (Node2 entry : file.getElements()) {
                    String page = entry.getAttr(HREF);
                    if (page != null) {
                        // Every {key} is replaced: "page?id={key}" for key 42 becomes
                        // "page?id=42".
                        String url = page.replace(KEY, String.valueOf(item.getKey()));
                        JMenuItem choice = new JMenuItem(entry.getText());
                        choice.addActionListener(event -> UrlOpener.browseUrl(url));
                        menu.add(choice);
                    }
                }
            }
        }
        // Also off when the item is null, since then no entry is added.
        menu.setEnabled(menu.getMenuComponentCount() > 0);
    }

    static void process(File file) {
        try {
            menus.add(DocumentLoader.loadFile(file));
        } catch (Exception e) {
            // A file that fails is reported and left out; the files read before it stay.
            DialogReporter.reportError(file.getName(), e);
        }
    }
}
