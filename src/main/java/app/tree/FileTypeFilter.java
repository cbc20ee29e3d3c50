package app.tree;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows the folders and the files of one extension, or every file when the extension is null. */
public class FileTypeFilter extends FileFilter {
    private final String extension;

    public FileTypeFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File file) {
        // Folders always pass, so the chooser can still walk into them.
        if (extension == null || file.isDirectory()) {
            return true;
        }
        // Case is ignored on both sides, so "a.TXT" passes for "txt".
        return file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return extension == null ? "*.*" : "*." + extension;
    }
}
