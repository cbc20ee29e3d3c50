/*
 * Opens a ReportDialog for the host's document when the action fires, using the host frame both as
 * an argument and as the source of the graphics configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

class ReportDialogLaunchAction extends ActionBase {
    final MainWindow host;

    ReportDialogLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {               
                
        // The second argument is passed as the constant 0.
        new ReportDialog(                                   
            MainWindow.getDocument(host),
            0,              
            MainWindow.getSelf(host),                 
            MainWindow.getFrame(host),              
            MainWindow.describeEventFor(host, e, new String[0]),           
            MainWindow.getFrame(host).getGraphicsConfiguration()
        ); 
    }    
}
