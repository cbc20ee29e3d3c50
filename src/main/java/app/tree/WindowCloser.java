package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing an {@link EntryEditDialog3} by its window: without changes it cancels; with changes it asks whether to
 * save (0 saves, 1 cancels, any other answer keeps the dialog open).
 */
class WindowCloser extends WindowAdapter {
    final EntryEditDialog3 owner;

    WindowCloser(EntryEditDialog3 owner, ListenerTag tag) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // A dialog without changes closes without a question.
        if (!EntryEditDialog3.hasUnsavedChanges(owner)) {
            EntryEditDialog3.doCancel(owner);
            return;
        }
        // The question opens on the dialog's screen. Any answer but 0 or 1 leaves the dialog open.
        int answer = DialogReporter.askChoice(EntryEditDialog3.getTitle(owner),
                EntryEditDialog3.getDialog(owner).getGraphicsConfiguration());
        if (answer == 0) {
            EntryEditDialog3.doSave(owner);
        } else if (answer == 1) {
            EntryEditDialog3.doCancel(owner);
        }
    }
}
