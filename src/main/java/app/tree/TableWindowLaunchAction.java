/*
 * Opens a TableWindow for the host's document when the action fires, on the screen given by the
 * host frame's graphics configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

class TableWindowLaunchAction extends ActionBase {
    final MainWindow host;

    TableWindowLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) { 
      
        new TableWindow(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]), 
            MainWindow.getFrame(host).getGraphicsConfiguration()       
        );
    }    
}
