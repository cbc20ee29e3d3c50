/*
 * Opens a DualPanelFrame for the host's document when the action fires, on the screen given by the
 * host frame's graphics configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

class DualPanelLaunchAction extends ActionBase {
    final MainWindow host;

    DualPanelLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) { 
      
        new DualPanelFrame(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]), 
            MainWindow.getFrame(host).getGraphicsConfiguration()      
        );       
    }    
}
