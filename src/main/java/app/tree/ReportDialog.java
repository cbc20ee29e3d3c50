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
 * The results of a project over its records, opened from the main window (ReportDialogLaunchAction): a tab for the
 * project without a record and one for each of its records (ResultTablePanel), whose rows are the project's pages,
 * groups, modules and cells (TreeBuilder2). The tabs share the tree their rows follow and the rows ticked, whose
 * items the details button opens (ResultTablePanel.showDetails); closing tells the main window whether a details
 * window took changes.
 */
class ReportDialog {
    private final Workspace workspace;
    private final Callback listener;
    private final JDialog dialog;
    private final RowSelectionRenderer sideTable;
    /**
     * One set is shared by all tabs, so a row ticked in one tab is ticked in every tab.
     */
    private final Set selection = new HashSet();
    private final List<ResultTablePanel> panels = new ArrayList<ResultTablePanel>();
    private boolean changed;
    private boolean closed;

    /** Opens the dialog over the parent frame, showing the tab at the index first. */
    ReportDialog(Workspace workspace, int index, Callback listener, JFrame parent, String title,
            GraphicsConfiguration configuration) {
        this.workspace = workspace;
        this.listener = listener;
        // The tree is built once, and every tab shares it.
        this.sideTable = new RowSelectionRenderer(workspace, TreeBuilder2.buildTree(workspace));
        this.sideTable.setCellRenderer(new ItemCellRenderer(workspace));
        this.dialog = new JDialog(parent, title, false, configuration);
        // The window manager's close is ignored so that closing always runs through close(), which
        // informs the listener.
        this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.dialog.addWindowListener(new LogDialogCloseListener(this));
        JTabbedPane tabs = new JTabbedPane();
        List<Record> records = new ArrayList<Record>();
        // The sentinel comes first, so tab 0 is the project without a record and the records
        // follow from tab 1.
        records.add(Record.SENTINEL);
        records.addAll(workspace.getBuffers().getItems());
        for (Record record : records) {
            ResultTablePanel panel = new ResultTablePanel(this, record, this.sideTable);
            this.panels.add(panel);
            tabs.addTab(record.getTitle(), panel);
        }
        // An index past the end selects the last tab.
        tabs.setSelectedIndex(Math.min(index, tabs.getTabCount() - 1));
        JButton details = new JButton(TextUtil.plain(title));
        // The button acts on whichever tab is selected when it is pressed.
        details.addActionListener(event -> ((ResultTablePanel) tabs.getSelectedComponent()).showDetails());
        this.dialog.add(tabs, BorderLayout.CENTER);
        this.dialog.add(details, BorderLayout.SOUTH);
        Flags.apply(this.dialog);
        // The dialog is not modal, so the constructor returns while the dialog is still open.
        this.dialog.setVisible(true);
    }

    RowSelectionRenderer getSideTable() {
        return this.sideTable;
    }

    Set getSelection() {
        return this.selection;
    }

    Workspace getWorkspace() {
        return this.workspace;
    }

    /** A tab heard how a details window closed; taken changes (0) show in every tab. */
    void onChanged(int result) {
        // Only 0 counts as taken changes; any other result leaves the flag and the tabs as they
        // are.
        if (result == 0) {
            this.changed = true;
            refresh();
        }
    }

    /** Shows the ticks and values anew in every tab. */
    void refresh() {
        for (ResultTablePanel panel : this.panels) {
            panel.refresh();
        }
    }

    /** Closes the dialog once, telling the listener 0 if changes were taken meanwhile, else 1. */
    static void close(ReportDialog owner) {
        // Guarded so that the dialog is disposed and the listener informed only once, however
        // often close is called.
        if (owner.closed) {
            return;
        }
        owner.closed = true;
        owner.dialog.dispose();
        if (owner.listener != null) {
            // Reports 0 if any details window's changes were taken while the dialog was open.
            owner.listener.onResult(owner.changed ? 0 : 1);
        }
    }
}
