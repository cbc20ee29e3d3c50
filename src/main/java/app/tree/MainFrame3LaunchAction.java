/*
 * Opens a MainFrame3 for the host MainWindow's document when the action fires, on the screen given
 * by the host frame's graphics configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

class MainFrame3LaunchAction extends ActionBase {
    final MainWindow host;

    MainFrame3LaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) { 
        
        new MainFrame3(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]), 
            MainWindow.getFrame(host).getGraphicsConfiguration()          
        );
    }    
}
