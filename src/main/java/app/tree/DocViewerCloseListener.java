/*
 * Handles a request to close the document viewer window by asking the user, titled with the
 * dialog's title and placed on the dialog frame's screen. Answer 0 closes the viewer, answer 1
 * cancels it, and any other answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DocViewerCloseListener extends WindowAdapter {
    final DocViewerDialog dialog;

    private DocViewerCloseListener(DocViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int[] flags = AccessManager.getFlags();
        int choice = DialogReporter.askChoice(DocViewerDialog.getTitle(this.dialog), DocViewerDialog.getFrame(this.dialog).getGraphicsConfiguration());
        if(choice == 0) {
            DocViewerDialog.closeFromListener(this.dialog);
            if(flags == null) {
                return;
            }
        }

        if(choice == 1) {
            DocViewerDialog.cancelFromListener(this.dialog);
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    DocViewerCloseListener(DocViewerDialog dialog, TreeClickHandler marker) {
        this(dialog);
    }
}
