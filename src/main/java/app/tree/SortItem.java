package app.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;

/**
 * The menu of a tree table's item list (see ListMouseListener): puts the items of the list in their keys' order,
 * ascending (0) or descending (1).
 */
class SortItem extends JMenuItem {
    SortItem(ListMouseListener listener, int order) {
        addActionListener(event -> {
            JList list = ListMouseListener.getList(listener);
            // The cast holds only for a list backed by a DefaultListModel of TreeItem2.
            DefaultListModel<TreeItem2> model = (DefaultListModel<TreeItem2>) list.getModel();
            List<TreeItem2> items = new ArrayList<>();
            for (int i = 0; i < model.size(); i++) {
                items.add(model.get(i));
            }
            // Keys compare as text, so "10" sorts before "9" and a null key sorts as "null".
            Comparator<TreeItem2> byKey = Comparator.comparing(item -> String.valueOf(item.getKey()));
            // Any order other than 0 sorts descending.
            items.sort(order == 0 ? byKey : byKey.reversed());
            // The model is emptied and refilled with the same items in sorted order.
            model.clear();
            for (TreeItem2 item : items) {
                model.addElement(item);
            }
        });
    }
}
