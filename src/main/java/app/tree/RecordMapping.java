package app.tree;

/** The pairs of records that the option tree's choices map onto each other. */
public class RecordMapping extends RecordIndex {
    public RecordMapping(Workspace owner) {
        super(owner);
    }

    /**
     * from is the record mapped and to is the one it maps onto; link gets them in that order.
     */
    public void add(Record from, Record to) {
        link(from, to);
    }
}
