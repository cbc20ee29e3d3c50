package app.tree;

/** <p>Represents a blank {@link AttrKey} that displays as an empty string.</p> */
final class BlankAttrKey extends AttrKey {
    /** Constructs the instance. */
    BlankAttrKey(int k) {
        super(k);
    }

    @Override
    public String toString() {
        return "";
    }
}
