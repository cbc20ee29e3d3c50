package app.tree;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list that the user fills from a given set of items through its context menu: a press selects the entry under
 * the mouse, and the right button offers to add one of the items not listed yet (ListAction) or to remove the
 * selected entries (PanelAction).
 */
public class ListPanel extends JPanel {
    private final DefaultListModel<Object> model = new DefaultListModel<>();
    private final JList<Object> list = new JList<>(model);

    public ListPanel(List items) {
        super(new BorderLayout());
        // The popup handler gets the same raw list of items that later fills the add dialog.
        list.addMouseListener(new PopupMenuHandler(this, items));
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * A press on an unselected entry selects only that entry. A press on a selected entry keeps
     * the whole selection, so the menu acts on all selected entries.
     */
    static void handlePress(ListPanel panel, MouseEvent event) {
        int index = panel.list.locationToIndex(event.getPoint());
        // locationToIndex gives the nearest entry, so a press below the last entry selects that
        // last entry. It gives -1 only while the list is empty.
        if (index >= 0 && !panel.list.isSelectedIndex(index)) {
            panel.list.setSelectedIndex(index);
        }
    }

    DefaultListModel<Object> getModel() {
        return model;
    }

    List<Object> getSelectedEntries() {
        return list.getSelectedValuesList();
    }
}
