package app.tree;

import java.util.List;

/** What hands out the items it shows. */
public interface ItemProvider {
    List<Item> getItems();
}
