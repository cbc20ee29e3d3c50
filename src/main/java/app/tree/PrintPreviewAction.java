/*
 * Opens a TreeTableWindow for the main window's document, passing the event description and the
 * frame's GraphicsConfiguration, which identifies the screen the frame is on.
 */
package app.tree;

import java.awt.event.ActionEvent;

class PrintPreviewAction extends ActionBase {

    final MainWindow owner;

    PrintPreviewAction(final MainWindow owner) {
        super(owner, null);
        this.owner = owner;
    }

    @Override
    void launch(ActionEvent action) {
        new TreeTableWindow(MainWindow.getDocument(this.owner), MainWindow.getSelf(this.owner),
                MainWindow.describeEventFor(this.owner, action, new String[0]),
                MainWindow.getFrame(this.owner).getGraphicsConfiguration());
    }

}
