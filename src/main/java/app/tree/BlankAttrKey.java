package app.tree;

/** <p>Represents a blank {@link Adjustment} that displays as an empty string.</p> */
final class BlankAttrKey extends Adjustment {
    /** Constructs the instance. */
    BlankAttrKey(int k) {
        super(k);
    }

    @Override
    public String toString() {
        // The adjustment renders as empty text wherever it is shown as a string.
        return "";
    }
}
