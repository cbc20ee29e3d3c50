package app.tree;

/**
 * Observer of {@link app.tree.SelectionSet} mutations.
 */
public interface SelectionListener2 {

    /**
     * Handle a modification to the selection set.
     *
     * @param owner module owner
     */
    void onChange(ModuleNode owner);
}
