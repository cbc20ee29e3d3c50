package app.tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * The layers of a graph's tool dialog: a menu with a check per module group (a layer of the graph) of the project,
 * all checked at first. The graph shows the modules of the checked groups, or all modules while all are checked;
 * the tool bar tells how many of the groups are shown.
 */
class LayersTool {
    private final BaseGraphPanel panel;
    private final JPopupMenu menu = new JPopupMenu();
    private final JLabel count = new JLabel();
    /**
     * Check i belongs to group i; show relies on both lists keeping the same order.
     */
    private final List<JCheckBoxMenuItem> checks = new ArrayList<>();
    private final List<Bookmark> groups;

    LayersTool(JDialog dialog, Workspace owner, BaseGraphPanel panel) {
        this.panel = panel;
        this.groups = owner.getPages().getGroups();
        for (Bookmark group : groups) {
            JCheckBoxMenuItem check = new JCheckBoxMenuItem(group.toString(), true);
            check.addActionListener(e -> show());
            checks.add(check);
            menu.add(check);
        }
        // Everything starts checked, so with 3 groups the tool bar reads "3/3".
        count.setText(groups.size() + "/" + groups.size());
    }

    /** Shows the modules of the checked groups. */
    private void show() {
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).isSelected()) {
                shown.add(groups.get(i));
            }
        }
        // With 2 of 5 groups checked this reads "2/5".
        count.setText(shown.size() + "/" + groups.size());
        // With all checked, the graph is rebuilt whole instead of being limited to every group.
        // With no groups at all this branch is taken too; with none checked the graph gets an
        // empty list.
        if (shown.size() == groups.size()) {
            panel.rebuild();
        } else {
            panel.setItems(shown);
        }
    }

    Component getComponent() {
        return count;
    }

    JPopupMenu getPopupMenu() {
        return menu;
    }
}
