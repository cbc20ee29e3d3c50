package app.tree;

/** <p>Represents a blank {@link AttrKey} that displays as an empty string.</p> */
final class BlankValue extends AttrKey {
    /** Constructs the instance. */
    BlankValue(int k) {
        super(k);
    }

    @Override
    public String toString() {
        return "";
    }
}
