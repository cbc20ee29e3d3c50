package app.tree;

import java.util.Collection;
import java.util.List;

/** Records to pick from, with those picked so far, that an ItemTreePanel4 shows and hands its choice back to. */
public interface ItemSource {
    List<Record> getItems();

    Collection<Record> getSelectedItems();

    /**
     * True picks the record, false drops it.
     */
    void setSelected(Record item, boolean selected);
}
