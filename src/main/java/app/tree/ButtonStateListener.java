/*
 * Recolours a ButtonAction's button when a callback result arrives, and ignores the result value.
 * If all events stored under the action's key in the owner dialog's workspace are empty, the
 * button turns light grey. Otherwise, or when high contrast is on, it gets the highlight colour.
 */
package app.tree;

/**
 * Updates button background color based on its event list.
 */
class ButtonStateListener implements Callback {

    final ButtonAction action;

    ButtonStateListener(ButtonAction action) {
        this.action = action;
    }

    @Override
    public void onResult(int result) {
        boolean bright = Flags.isHighContrast();
        if (DocViewerDialog.allValuesEmpty(SettingsDialog.getSettings(action.owner).getEvents().lookup(ButtonAction.getKey(action)))) {
            ButtonAction.getButton(action).setBackground(DocViewerDialog.lightGray);
            if (!bright) return;
        }
        ButtonAction.getButton(action).setBackground(DocViewerDialog.highlight);
    }

}
