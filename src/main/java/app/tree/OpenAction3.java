/*
 * Opens an ImportDialog on the main window's frame and document, passing a description of the
 * triggering event built by MainWindow.describeEventFor.
 */
package app.tree;

import java.awt.event.ActionEvent;

class OpenAction3 extends ActionBase {

    final MainWindow owner;

    OpenAction3(final MainWindow owner) {
        super(owner, null);
        this.owner = owner;
    }

    @Override
    void launch(ActionEvent action) {
        final String eventDetails = MainWindow.describeEventFor(this.owner, action, new String[0]);
        new ImportDialog(MainWindow.getFrame(this.owner), MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner), eventDetails);
    }

}
