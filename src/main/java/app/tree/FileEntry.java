package app.tree;

/**
 * One source file as a saved project lists it (see {@link ReportWriter7#writeFiles}): its name, its path and the
 * digest of its content when the project was saved, so that a changed file can be told.
 */
public class FileEntry {
    private final String name;
    private final String path;
    private final String digest;

    public FileEntry(String name, String path, String digest) {
        this.name = name;
        this.path = path;
        this.digest = digest;
    }

    /** The file's name, by which it is matched when its path no longer leads to it. */
    public String getFallbackPath() {
        // Used to find the file by name when its path no longer leads to it.
        return name;
    }

    public String getPath() {
        return path;
    }

    /** The digest of the file's content when the project was saved. */
    public String getLabel() {
        return digest;
    }

    @Override
    public String toString() {
        // A null or empty path shows the name instead.
        return path == null || path.isEmpty() ? name : path;
    }
}
