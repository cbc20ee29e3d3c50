package app.tree;

import java.util.List;

/** The items that a filter or merge kept, in their order. */
public interface MergeResult {
    /**
     * The list keeps the items in the order they were kept.
     */
    List<Item> getSelected();
}
