package app.tree;

/** Sets a FileChooser up for one kind of file, and is itself the filter for a file extension. */
public class FileChooserConfigurer extends FileTypeFilter {
    private final String description;

    public FileChooserConfigurer(String extension) {
        this(null, extension);
    }

    private FileChooserConfigurer(String description, String extension) {
        super(extension);
        this.description = description;
    }

    @Override
    public String getDescription() {
        // With no description, the base description alone is given. Otherwise the description
        // comes first, with the base one in brackets.
        return description == null || description.isEmpty() ? super.getDescription()
                : description + " (" + super.getDescription() + ")";
    }

    /** Offers only the files of the given type and extension, and selects that filter. */
    public static void configure(FileChooser chooser, String description, String extension) {
        // Cleared first so this is the only filter offered.
        chooser.clearFilters();
        chooser.addFilter(new FileChooserConfigurer(description, extension));
    }

    public static void apply(FileChooser chooser, String description, String extension) {
        // Does the same as configure.
        configure(chooser, description, extension);
    }
}
