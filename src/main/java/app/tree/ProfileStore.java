package app.tree;

/** Writes the elements of one category (logical, physical or tempest) of a project, in the group its bundle reads. */
public class ProfileStore {
    private static final String GROUP = "categories";
    private final Workspace project;
    private final Category category;

    public ProfileStore(Workspace project, Category category) {
        this.project = project;
        this.category = category;
    }

    public void writeTo(CompactXmlWriter writer) {
        Bundle bundle = this.project.getChannel(this.category);
        // An absent bundle, or one without elements, writes nothing at all, not even an empty
        // group.
        if (bundle == null || bundle.getElements().isEmpty()) {
            return;
        }
        // The bundle itself is written before its elements, and all of it sits between the two
        // GROUP calls.
        writer.name(GROUP);
        bundle.writeTo(writer, false);
        for (Element element : bundle.getElements()) {
            element.writeTo(writer, false);
        }
        writer.value(GROUP);
    }
}
