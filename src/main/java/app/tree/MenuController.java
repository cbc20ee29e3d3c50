package app.tree;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * The context menu of a window's tree tables (see TableActions.TableContextMenu): the window's steps on the cells
 * selected, shown where the table was clicked.
 */
class MenuController {
    private final List<Action> actions;

    MenuController(Action... actions) {
        // A view over the given array, in the given order.
        this.actions = Arrays.asList(actions);
    }

    void show(Component invoker, int x, int y) {
        // A new menu on each show picks up the actions' current names and enabled states.
        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            menu.add(action);
        }
        menu.show(invoker, x, y);
    }
}
