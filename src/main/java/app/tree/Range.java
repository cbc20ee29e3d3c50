package app.tree;

/** Two records that a comparison sets against each other: the one compared, and the one it is compared with. */
public final class Range {
    private final Record first;
    private final Record second;

    /**
     * Neither record is checked, so either may be null, or both may be the same.
     */
    public Range(Record first, Record second) {
        this.first = first;
        this.second = second;
    }

    public Record first() {
        return first;
    }

    public Record second() {
        return second;
    }
}
