/*
 * Opens an OpenDialog for the main window's document, first showing a PreCheckDialog when the
 * document is editable, and passes along a description of the triggering event.
 */
package app.tree;

import java.awt.event.ActionEvent;

class OpenOrPromptAction extends ActionBase {

    final MainWindow owner;

    OpenOrPromptAction(final MainWindow owner) {
        super(owner, null);
        this.owner = owner;
    }

    @Override
    void launch(ActionEvent action) {
        int narrow = MainWindow.getModeCode();
        if (MainWindow.getDocument(this.owner).isEditable()) {
            new PreCheckDialog(MainWindow.getFrame(this.owner), MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner));
            // When the mode code is 0, the editable case ends after the pre-check dialog, and
            // OpenDialog is not created here.
            if (narrow == 0) {
                return;
            }
        }
        final String eventDetails = MainWindow.describeEventFor(this.owner, action, new String[0]);
        new OpenDialog(MainWindow.getFrame(this.owner), MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner), eventDetails);
    }

}
