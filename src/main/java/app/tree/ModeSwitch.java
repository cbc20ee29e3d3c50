package app.tree;

import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * The read-only switch of a window, in one of its menus: ticked, the window's view shows its values read-only.
 * It starts ticked where the workspace may not be changed, and can't be unticked there. The choice is handed to the
 * view when it is turned and each time the window is shown.
 */
public class ModeSwitch {
    private final Consumer<Boolean> readOnlyChosen;
    private final JCheckBoxMenuItem readOnly = new JCheckBoxMenuItem();

    public ModeSwitch(Workspace workspace, Consumer<Boolean> readOnlyChosen) {
        this.readOnlyChosen = readOnlyChosen;
        // Where the workspace is inactive, the box starts ticked and disabled, so the view stays
        // read-only.
        boolean active = Workspace.isActive(workspace);
        readOnly.setSelected(!active);
        readOnly.setEnabled(active);
        // By the time the listener runs, the click has already flipped the tick, so it only hands
        // the choice on.
        readOnly.addActionListener(e -> refresh());
    }

    /** Adds the switch to the menu, after a separator if asked. */
    public void attach(JMenu menu, boolean separated) {
        if (separated) {
            menu.addSeparator();
        }
        menu.add(readOnly);
    }

    /** Turns the switch, where it may be turned, and hands the choice on. */
    public void toggle() {
        // A disabled box keeps its tick, but the choice is still handed on.
        if (readOnly.isEnabled()) {
            readOnly.setSelected(!readOnly.isSelected());
        }
        refresh();
    }

    /** Hands the choice to the window's view. */
    public void refresh() {
        readOnlyChosen.accept(readOnly.isSelected());
    }
}
