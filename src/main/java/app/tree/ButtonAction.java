package app.tree;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * A questionnaire button of SettingsDialog: opens the index of its key in DocViewerDialog over the project's answers
 * to it, and colours the button by whether any answer is given once the viewer closes (ButtonStateListener).
 */
class ButtonAction extends AbstractAction {
    final SettingsDialog owner;
    private final String key;
    private final JButton button;

    ButtonAction(SettingsDialog owner, String key, JButton button) {
        this.owner = owner;
        this.key = key;
        this.button = button;
        putValue(SMALL_ICON, IconCatalog.getEditIcon());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Workspace settings = SettingsDialog.getSettings(owner);
        // Map.get gives null when the key has no answers yet; that null is passed to the viewer as
        // is.
        Map<String, String> answers = settings.getEvents().get(key);
        try {
            // The listener recolours the button when the viewer closes; the button's graphics
            // configuration decides the screen the viewer opens on.
            new DocViewerDialog(settings, settings.getName2(), key, answers).show(SettingsDialog.getTitleKey(owner),
                    new ButtonStateListener(this), button.getGraphicsConfiguration());
        } catch (LoadException ex) {
            // A viewer that fails to load is reported under the dialog's title, and the button
            // keeps its colour.
            DialogReporter.reportError(SettingsDialog.getTitleKey(owner), ex);
        }
    }

    static String getKey(ButtonAction action) {
        return action.key;
    }

    static JButton getButton(ButtonAction action) {
        return action.button;
    }
}
