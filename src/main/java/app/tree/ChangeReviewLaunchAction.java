/*
 * Opens a ChangeReviewWindow for the host MainWindow's document each time the action fires,
 * passing the host frame's graphics configuration so the window opens on the same screen.
 */
package app.tree;

import java.awt.event.ActionEvent;

class ChangeReviewLaunchAction extends ActionBase {
    final MainWindow host;

    ChangeReviewLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {                   
       
        new ChangeReviewWindow(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]),
            MainWindow.getFrame(host).getGraphicsConfiguration()            
        );        
    }    
}
