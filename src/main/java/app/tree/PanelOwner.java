package app.tree;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The results of a workspace by record: its pages, their links and values as one tree (TreeBuilder), drawn in the
 * second column of a TablePanel for each record of the workspace. The rows ticked in any of them make one selection,
 * whose items the details button opens (TablePanel.openSelected); the one who opened it hears when it closes.
 */
class PanelOwner implements Callback {
    private final Workspace workspace;
    private final Callback parent;
    private final String title;
    private final JDialog dialog;
    private final RowSelectionRenderer tree;
    private final Set<Object> selection = new HashSet<>();
    private final List<TablePanel> panels = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();

    PanelOwner(Workspace workspace, int mode, Callback parent, JFrame owner, String title,
            GraphicsConfiguration screen) {
        this.workspace = workspace;
        this.parent = parent;
        this.title = title;
        // One tree and one selection serve every tab, so a tick made in one table shows in all of
        // them.
        this.tree = new RowSelectionRenderer(workspace, new TreeBuilder(workspace).getRootNode());
        // Modeless, so the owner window stays usable while this dialog is open.
        this.dialog = new JDialog(owner, title, false, screen);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new ReportDialogCloseListener(this));
        // One tab per record, titled by it. panels keeps the tables in tab order for refreshing.
        for (Record record : workspace.getBuffers().getItems()) {
            TablePanel panel = new TablePanel(this, record, tree);
            panels.add(panel);
            tabs.addTab(record.getTitle(), panel);
        }
        JButton details = new JButton(TextUtil.plain(title));
        // Only the table on the shown tab opens its ticked items.
        details.addActionListener(event -> ((TablePanel) tabs.getSelectedComponent()).openSelected());
        dialog.add(tabs, BorderLayout.CENTER);
        dialog.add(details, BorderLayout.SOUTH);
        Flags.apply(dialog);
        // Modeless, so this returns at once and the constructor ends while the dialog stays open.
        dialog.setVisible(true);
    }

    Workspace getWorkspace() {
        return workspace;
    }

    /** The tree whose rows the tables show, which draws their second column. */
    RowSelectionRenderer getTableStyle() {
        return tree;
    }

    RowSelectionRenderer getTree() {
        return tree;
    }

    /** The rows ticked: pages, links and relations. */
    Set<Object> getSelection() {
        // One live set is shared by all tables. A change shows only after notifyChanged.
        return selection;
    }

    Set<Object> getSelected() {
        return selection;
    }

    /** The ticks or the tree's rows changed: every table shows them. */
    void notifyChanged() {
        for (TablePanel panel : panels) {
            panel.refresh();
        }
    }

    /** A window that a table opened closed: the values may have changed. */
    void onChange(int note) {
        // The note is ignored: any close refreshes every table.
        notifyChanged();
    }

    @Override
    public void onResult(int note) {
        onChange(note);
    }

    /** Closes the dialog, and the one who opened it hears of it. */
    static void close(PanelOwner owner) {
        // Disposed before the parent hears, so the parent finds the dialog already gone. A null
        // parent is allowed.
        owner.dialog.dispose();
        if (owner.parent != null) {
            owner.parent.onResult(0);
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
