package app.tree;

import javax.swing.AbstractAction;

/** An action on the settings of the workspace that the main window shows; without a workspace it is disabled. */
public abstract class TransferAction extends AbstractAction {
    protected Workspace workspace;

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
        // The action can fire only while a workspace is set; null disables it.
        setEnabled(workspace != null);
    }
}
