/*
 * Opens an ItemBrowser for the host document. When the document's stats list is empty, it first
 * shows a SelectionFrame whose callback opens the browser once stats exist. The mode code from
 * MainWindow.getModeCode decides whether a browser is also opened right away. Each event
 * description carries one of two command names, unpacked once at class load.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.util.Arrays;

class GraphicsLaunchAction extends ActionBase {
    final MainWindow host;

    GraphicsLaunchAction(MainWindow window) {
        super(window, null);
        host = window;
    }    

    @Override
    void launch(ActionEvent e) {               

        // The mode code is read once, before any window is created.
        int breakNow = MainWindow.getModeCode();             
        
        // The graphics configuration is captured once and shared by the callback and the direct
        // path. Both therefore use the screen the host frame was on when the action fired.
        GraphicsConfiguration gc =  MainWindow.getFrame(host).getGraphicsConfiguration();

        if (MainWindow.getDocument(host).getStats().size() == 0) 
        {                 
            new SelectionFrame(                                   
                    MainWindow.getFrame(host), 
                    MainWindow.getDocument(host),
                    MainWindow.getDocument(host).getStats(),
                    (row) -> {   
                       // The callback checks the stats list again when it runs and opens a browser
                       // only if the list is non-empty at that moment.
                       if (MainWindow.getDocument(host).getStats().size() > 0) 
                       {                                                          
                           new ItemBrowser(                                
                               MainWindow.getDocument(host), 
                               MainWindow.getSelf(host),
                                MainWindow.describeEventFor(host, e, new String[]{commandNames[0]}), 
                               gc);   
                       }                                          
                    },                 
                    MainWindow.describeEventFor(host, e, new String[0])            
               );            
            
            
           // With a mode code of 0, control falls through and a browser opens at once beside the
           // selection frame. Any other code returns and leaves only the selection frame.
           if (breakNow != 0) return;  
        }  
        
        new ItemBrowser(                                   
           MainWindow.getDocument(host), 
           MainWindow.getSelf(host),
           MainWindow.describeEventFor(host, e, new String[]{commandNames[1]}), 
            gc);                                             
    }            
    
    /**
     * Two slots are filled by unpack, whose first part is 7 characters long.
     */
    private static final String[] commandNames = unpack(
         "", 7, 2
    );

    // Splits the length-prefixed packed text and XOR-decodes each part.
    private static String[] unpack(String packed, int length, int count) {
        String[] result = new String[count];
        Arrays.fill(result, "");
        int index = 0;
        int pos = 0;
        while (packed.length() > 0) {
            result[index++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                return result;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return result;
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 83;
                    break;
                case 5:
                    key = 40;
                    break;
                default:
                    key = 30;
                    break;
            }
            // The mask is 37 ^ key. For example, index 1 uses 37 ^ 42 = 15.
            chars[i] = (char) (chars[i] ^ (37 ^ key));
        }
        return new String(chars).intern();
    }
}
