/*
 * Opens an ItemListFrame for the host's document when the action fires, on the host frame's
 * screen.
 */
package app.tree;

import java.awt.event.ActionEvent;

class ItemListLaunchAction extends ActionBase {
    final MainWindow host;

    ItemListLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {

        new ItemListFrame(
                MainWindow.getDocument(host), 
                MainWindow.getSelf(host),
                MainWindow.describeEventFor(host, e, new String[0]),              
                MainWindow.getFrame(host).getGraphicsConfiguration()
            );
    }        
}
