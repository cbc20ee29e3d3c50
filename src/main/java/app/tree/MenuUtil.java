package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The menu files of the definitions folder: each is read as a document and kept for the menus built from it. */
final class MenuUtil {
    private static final List<Node2> menus = new ArrayList<>();

    private MenuUtil() {
    }

    static void process(File file) {
        try {
            menus.add(DocumentLoader.loadFile(file));
        } catch (Exception e) {
            DialogReporter.reportError(file.getName(), e);
        }
    }
}
