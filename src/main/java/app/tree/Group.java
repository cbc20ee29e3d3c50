package app.tree;

/**
 * A named group of attributes, shown as a node of a category tree. Groups are told apart by identity, since two of
 * them may carry the same name.
 */
class Group {
    private final String name;

    Group(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Translated at each call; the stored name stays as given.
        return TextUtil.translate(name);
    }
}
