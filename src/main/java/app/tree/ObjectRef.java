package app.tree;

/**
 * A field of the tag tree, named within the group (the catalogue or scope) that defines it.
 */
public class ObjectRef extends TreeItem2 {
    private final String group;
    private String description;

    private ObjectRef(final String group, final String name) {
        super(name);
        this.group = group;
    }

    /** The group's field of that name that the tag tree holds, else a new one, put into the tree. */
    public static ObjectRef create(final String group, final String name) {
        // An empty or missing name gives null, and callers such as define must accept no field.
        if (name == null || name.isEmpty()) {
            return null;
        }
        final NodeTree tree = ResourceHub.getDefaultCatalog();
        // Without a group, any entry of that name is reused; with one, only that group's entry is.
        ObjectRef field = group == null ? tree.findEntry(name) : tree.findGroupedEntry(group, name);
        if (field == null) {
            field = new ObjectRef(group, name);
            // A new field is filed under its bare name, not under the group.
            tree.putNode(name, field);
        }
        return field;
    }

    /** Defines the field that the element names, in the scope. */
    static void define(final String scope, final Node2 element) {
        create(scope, element.getText());
    }

    public String getGroup() {
        return this.group;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public String getText() {
        // A description, once set, replaces the name as the shown text.
        return this.description != null ? this.description : super.getText();
    }
}
