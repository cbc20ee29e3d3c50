package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The tags of an item (see TableRowMouseHandler): a dialog with the workspace's tags as a LeafTreePanel, ticked for
 * the tags given; where they may be changed, the tags ticked when the dialog is confirmed are its result.
 */
class ClickAction {
    private final String title;
    private final GraphicsConfiguration screen;
    private final boolean readOnly;
    private final LeafTreePanel panel;
    private final boolean valid;

    ClickAction(String title, Workspace workspace, Set<?> tags, boolean readOnly, GraphicsConfiguration screen) {
        this.title = title;
        this.screen = screen;
        this.readOnly = readOnly;
        // Every element of the given set must be a Tag; the cast does not check this here.
        @SuppressWarnings("unchecked")
        Set<Tag> given = (Set<Tag>) tags;
        panel = new LeafTreePanel(workspace, given, readOnly);
        // Computed once, so items added to the workspace later do not change it.
        valid = !workspace.getReader().getItems().isEmpty();
    }

    /** Whether the workspace has tags to choose from. */
    boolean isValid() {
        return valid;
    }

    /** Shows the dialog; true when the tags may be changed and the dialog was confirmed. */
    boolean confirm() {
        // A read-only dialog offers a single button, since there is nothing to confirm.
        int answer = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(screen), new RegistryScrollPane(this, panel, panel), title,
                readOnly ? JOptionPane.DEFAULT_OPTION : JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Always false when read-only, so callers keep the tags they gave.
        return !readOnly && answer == JOptionPane.OK_OPTION;
    }

    /** The tags ticked. */
    Set<Tag> result() {
        // A copy in the panel's order, so changes made to the result do not reach the panel.
        return new LinkedHashSet<>(panel.getSelected());
    }
}
