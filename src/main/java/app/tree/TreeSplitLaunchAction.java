/*
 * Opens an ExportDialog2 for the host's document when the action fires, passing no graphics
 * configuration.
 */
package app.tree;

import java.awt.event.ActionEvent;

class TreeSplitLaunchAction extends ActionBase {
    final MainWindow host;

    TreeSplitLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {               
      
        new ExportDialog2(
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0])           
        );
    }        
}
