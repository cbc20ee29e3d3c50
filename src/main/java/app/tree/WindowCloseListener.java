package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing an {@link EntryEditDialog2} by its window: without changes it cancels; with changes it asks whether to
 * save (0 saves, 1 cancels, any other answer keeps the dialog open).
 */
class WindowCloseListener extends WindowAdapter {
    final EntryEditDialog2 owner;

    WindowCloseListener(EntryEditDialog2 owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (!EntryEditDialog2.checkChanges(owner)) {
            EntryEditDialog2.invokeCancel(owner);
            return;
        }
        int answer = DialogReporter.askChoice(EntryEditDialog2.getTitle(owner),
                EntryEditDialog2.getDialog(owner).getGraphicsConfiguration());
        if (answer == 0) {
            EntryEditDialog2.invokeSave(owner);
        } else if (answer == 1) {
            EntryEditDialog2.invokeCancel(owner);
        }
    }
}
