package app.tree;

/** A file or folder that the start-up profile names and that is missing or can't be read or written. */
public class LoadException extends ArchiveException {
    public LoadException(String path) {
        // The path is all the exception carries.
        super(path);
    }
}
