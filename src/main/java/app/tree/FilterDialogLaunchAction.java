/*
 * Opens a MainFrame4 for the host MainWindow's document when the action fires, using the host
 * frame's graphics configuration so it appears on the same screen.
 */
package app.tree;

import java.awt.event.ActionEvent;

class FilterDialogLaunchAction extends ActionBase {
    final MainWindow host;

    FilterDialogLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {               

        new MainFrame4(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]), 
            MainWindow.getFrame(host).getGraphicsConfiguration()       
        );
    }        
}
