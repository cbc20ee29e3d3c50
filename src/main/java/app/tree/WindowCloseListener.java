package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing an {@link EntryEditDialog2} by its window: without changes it cancels; with changes it asks whether to
 * save (0 saves, 1 cancels, any other answer keeps the dialog open).
 */
class WindowCloseListener extends WindowAdapter {
    final EntryEditDialog2 owner;

    /** The pages editor (TreeViewFrame): closing it with changes asks whether to keep them (0 keeps, 1 takes them back). */
    private TreeViewFrame view;

    WindowCloseListener(EntryEditDialog2 owner, ListenerTag tag) {
        this.owner = owner;
    }

    WindowCloseListener(TreeViewFrame view) {
        this.owner = null;
        this.view = view;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (view != null) {
            // An editor that isn't active is not asked: the answer counts as 0, and it closes at
            // once.
            int answer = view.isActive() ? DialogReporter.askChoice(TreeViewFrame.getFilePath(view),
                    TreeViewFrame.getFrame(view).getGraphicsConfiguration()) : 0;
            if (answer == 0) {
                TreeViewFrame.disposeView(view);
            } else if (answer == 1) {
                // Any other answer leaves the editor open.
                TreeViewFrame.forceCloseView(view);
            }
            // For the pages editor the owner is null, so the dialog steps below must not be
            // reached.
            return;
        }
        // A dialog without changes closes without a question.
        if (!EntryEditDialog2.checkChanges(owner)) {
            EntryEditDialog2.invokeCancel(owner);
            return;
        }
        // The question opens on the dialog's screen. Any answer but 0 or 1 leaves the dialog open.
        int answer = DialogReporter.askChoice(EntryEditDialog2.getTitle(owner),
                EntryEditDialog2.getDialog(owner).getGraphicsConfiguration());
        if (answer == 0) {
            EntryEditDialog2.invokeSave(owner);
        } else if (answer == 1) {
            EntryEditDialog2.invokeCancel(owner);
        }
    }
}
