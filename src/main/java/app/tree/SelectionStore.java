package app.tree;

/**
 * What a check tree dialog picks (see {@link CheckTreeDialog}): two options, the categories and the tags that are
 * ticked. The dialog clears the choice, sets what is ticked and commits it; until then the choice committed before
 * is the one that counts.
 */
interface SelectionStore {

    boolean isFirstOption();

    boolean isSecondOption();

    /**
     * These queries answer for the committed choice, not for one begun by clear and not committed
     * yet.
     */
    boolean isCategorySelected(Tag category);

    boolean isTagSelected(String tag);

    /** Begins a new choice, with nothing picked. */
    void clear();

    void setOptions(boolean first, boolean second);

    void addCategory(Tag category);

    void addTag(String tag);

    /** Makes the choice begun by clear the one that counts. */
    void commit();
}
