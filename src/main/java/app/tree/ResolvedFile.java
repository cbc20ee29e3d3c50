package app.tree;

import java.io.File;

/** A help file that a topic resolved to, with the anchor (from '#' on) to open it at, if any. */
class ResolvedFile {
    final File file;
    /**
     * Null when the topic names no anchor.
     */
    final String suffix;

    ResolvedFile(File file) {
        this(file, null);
    }

    ResolvedFile(File file, String suffix) {
        this.file = file;
        this.suffix = suffix;
    }
}
