package app.tree;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** The archive and the definition files that the program read, in the order it read them; reports name each one. */
final class EntryRegistry {
    private static final Set<File> files = new LinkedHashSet<>();

    private EntryRegistry() {
    }

    static void register(File file) {
        // Absolute paths make a file registered under two relative names appear once; the set
        // keeps the order of first registration.
        files.add(file.getAbsoluteFile());
    }

    static void writeEntries(CompactXmlWriter writer) {
        for (File file : files) {
            writer.writeStringProperty("definition", file.getPath());
        }
    }
}
