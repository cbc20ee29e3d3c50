package app.tree;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The layout of a layered graph's tool dialog: a menu with a choice per layout, the one in use chosen; the tool bar
 * names the layout in use.
 */
class VertTool {
    private final JPopupMenu menu = new JPopupMenu();
    private final JLabel current = new JLabel();

    VertTool(JDialog dialog, Workspace owner, LayeredPanel panel) {
        ButtonGroup choices = new ButtonGroup();
        for (ToolKind kind : ToolKind.values()) {
            // The item for the panel's current layout starts chosen, and the ButtonGroup keeps
            // just one chosen.
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(kind.name(), kind == panel.getLayoutKind());
            item.addActionListener(e -> {
                // The panel takes the layout before the label names it. Each lambda captures its
                // own kind.
                panel.setLayoutKind(kind);
                current.setText(kind.name());
            });
            choices.add(item);
            menu.add(item);
        }
        // The label is set here so that it names the layout before any choice is made.
        current.setText(panel.getLayoutKind().name());
    }

    Component getComponent() {
        return current;
    }

    JPopupMenu getPopupMenu() {
        return menu;
    }
}
