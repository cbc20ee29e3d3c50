package app.tree;

import java.io.File;

/**
 * The data files of the sources that the plan binds: each source is a node of this registry, named by the part of its
 * definition's type after the colon, and its handler holds the files that were loaded for it.
 */
public class AppConfig {
    private final DefinitionRegistry items = new DefinitionRegistry();

    public void load(String type, File file) {
        // Takes the text after the first colon, so "res:maps" names "maps". A type with no colon
        // is used whole, since indexOf gives -1.
        TreeNode5 source = items.findOrCreate(type.substring(type.indexOf(':') + 1));
        // The first file loaded for a source makes its file set.
        if (source.getHandler() == null) {
            source.setHandler(new FileSet());
        }
        source.getHandler().addFile(file);
    }

    /** The files of the source, or null where none were loaded for it. */
    public FileSet addSource(TreeNode5 source) {
        return source.getHandler();
    }

    public DefinitionRegistry getItems() {
        return items;
    }
}
