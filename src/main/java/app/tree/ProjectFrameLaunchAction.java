/*
 * Opens a ProjectFrame for the host document. When the document's stats list is empty, it first
 * shows a SelectionFrame whose callback opens the frame once stats exist. The mode code read at
 * the start decides whether a ProjectFrame is also opened right away. The graphics configuration
 * is captured once and shared by both paths.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;

class ProjectFrameLaunchAction extends ActionBase {
    final MainWindow host;

    ProjectFrameLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {               

        int breakNow = MainWindow.getModeCode();
        
        GraphicsConfiguration gc =  MainWindow.getFrame(host).getGraphicsConfiguration();           

        if (MainWindow.getDocument(host).getStats().size() == 0) 
        {                 
            new SelectionFrame(                                   
                    MainWindow.getFrame(host), 
                    MainWindow.getDocument(host),
                    MainWindow.getDocument(host).getStats(),
                    (row) -> {   
                       // The stats list is checked again when the callback runs, and the frame
                       // opens only if it is non-empty at that moment.
                       if (MainWindow.getDocument(host).getStats().size() > 0) 
                       {                                                          
                           new ProjectFrame(                                
                               MainWindow.getDocument(host), 
                               MainWindow.getSelf(host),
                               MainWindow.describeEventFor(host, e, new String[0]),
                               gc);   
                       }                                          
                    },                 
                    MainWindow.describeEventFor(host, e, new String[0])            
               );
            
           // With a mode code of 0, control falls through and a ProjectFrame opens immediately as
           // well. Any other code returns and leaves only the selection frame.
           if (breakNow != 0) return;  
        }  
        
        new ProjectFrame(                                   
            MainWindow.getDocument(host), 
            MainWindow.getSelf(host),
            MainWindow.describeEventFor(host, e, new String[0]), 
            gc);            
    }        
}
