/*
 * Opens a SaveDialog for the main window's document, first showing a PreSaveCheck when the
 * document is editable, and passes along a description of the triggering event.
 */
package app.tree;

import java.awt.event.ActionEvent;

class SaveOrPromptAction extends ActionBase {

    final MainWindow owner;

    SaveOrPromptAction(final MainWindow owner) {
        super(owner, null);
        this.owner = owner;
    }

    @Override
    void launch(ActionEvent event) {
        int p = MainWindow.getModeCode();
        if (MainWindow.getDocument(this.owner).isEditable()) {
            new PreSaveCheck(MainWindow.getFrame(this.owner), MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner));
            // When the mode code is 0, the editable case ends after PreSaveCheck, and SaveDialog
            // is not created here.
            if (p == 0) {
                return;
            }
        }
        final String f = MainWindow.describeEventFor(this.owner, event, new String[0]);
        new SaveDialog(MainWindow.getFrame(this.owner), MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner), f);
    }

}
