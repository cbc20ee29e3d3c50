package app.tree;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.tree.TreeNode;

/**
 * A window on a workspace that shows its view again when it is activated, and that asks whether its changes are
 * to be saved when it is closed. Its kinds give the panel, the saving and the refreshing.
 */
abstract class Refreshable extends JFrame {
    /** Whether the window holds changes that are not saved. */
    protected boolean changed;
    /** The revision of the workspace that the view shows. */
    protected int revision;
    /**
     * These are null until a kind of window sets them. getWindowModel and getFilters hand out
     * whatever is held.
     */
    protected Table windowModel;
    /**
     * This starts empty rather than null, so callers of getZones can loop without a check.
     */
    protected TreeNode[] zones = new TreeNode[0];
    protected Filter filter;

    protected Refreshable(String title) {
        super(title);
        // Closing does nothing by itself. The listener is left to ask about unsaved changes and to
        // close the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WorkspaceWindowListener(this));
    }

    /** Shows the workspace again. */
    abstract void refresh();

    /** The panel that the window shows its view in. */
    abstract JComponent getPanel();

    /** Saves the window's changes. */
    abstract void save();

    int getRevision() {
        return revision;
    }

    static boolean isChanged(Refreshable window) {
        return window.changed;
    }

    static void dismiss(Refreshable window) {
        // This disposes the window without asking, whatever changed holds.
        window.dispose();
    }

    static String getTitle(Refreshable window) {
        return window.getTitle();
    }

    static JFrame getFrame(Refreshable window) {
        return window;
    }

    static void save(Refreshable window) {
        window.save();
    }

    static Table getWindowModel(Refreshable window) {
        return window.windowModel;
    }

    static TreeNode[] getZones(Refreshable window) {
        return window.zones;
    }

    static Filter getFilters(Refreshable window) {
        return window.filter;
    }

    /**
     * This returns the window itself, just as getFrame does.
     */
    static Refreshable stateOf(Refreshable window) {
        return window;
    }
}
