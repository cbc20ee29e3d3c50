/*
 * An action shown with the OK icon that, when fired, passes the dialog it was built for to
 * SettingsDialog.triggerSave.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Keeps the changes of SettingsDialog and closes it. */
class ToolAction extends AbstractAction {
    private final SettingsDialog owner;

    ToolAction(SettingsDialog owner) {
        this.owner = owner;
        putValue(SMALL_ICON, IconCatalog.getOkIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event's details are not used; only the stored dialog matters.
        SettingsDialog.triggerSave(owner);
    }
}
