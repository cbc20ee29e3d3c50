package app.tree;

import java.io.File;

/**
 * The indexes of the program's documentation and questionnaires, each a file of the program's library folder
 * named after the index (see {@link DocViewerDialog}).
 */
public class HelpIndex {

    /** Whether the index of the given name is installed. */
    static boolean isEnabled(String name) {
        return name != null && name.length() > 0 && new File(TextUtil.getLibraryDir(), name).isFile();
    }
}
