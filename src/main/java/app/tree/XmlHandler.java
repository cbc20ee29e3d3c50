package app.tree;

/**
 * Reads the table list of a bundle: each element it is given names one table, which is added,
 * empty, to the bundle; the element itself is not kept.
 */
public class XmlHandler implements NodeMatcher {
    /** The attribute that names a table. */
    static final String NAME = "name";

    private final ArchiveBundle bundle;

    public XmlHandler(ArchiveBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public boolean matches(Node2 element) {
        String name = element.putAttr(NAME, element.getText());
        bundle.getTables().add(new SymbolTable(name, bundle.getPool()));
        // false: no element is kept. Each call still adds one table, even for a name seen before.
        return false;
    }
}
