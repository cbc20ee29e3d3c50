package app.tree;

/**
 * The scale of fees that a project open for changes is rated with (see {@link Fee#ofIndex}): the steps of ten
 * percent, 0 to 10, by their index.
 */
final class Fees {

    /**
     * There are eleven because both ends count: 0, 10, 20 and so on up to 100 percent.
     */
    private static final int STEPS = 11;

    private Fees() {
    }

    /** The number of steps of the scale. */
    static int size() {
        return STEPS;
    }

    /** The fee of a step of the scale. */
    static Fee getItem(int index) {
        // The index is not checked, so values outside 0 to 10 pass straight to Fee.ofIndex.
        return Fee.ofIndex(index);
    }
}
