package app.tree;

/** The weaker and the stronger of two compared records. */
public class Bounds {
    private final Record lower;
    private final Record upper;

    /**
     * Neither record is checked or compared here; the caller decides which one is weaker.
     */
    public Bounds(Record lower, Record upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public Record getLower() {
        return lower;
    }

    public Record getUpper() {
        return upper;
    }
}
