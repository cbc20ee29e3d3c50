/*
 * Handles a close request on the settings window. When isClean is false it exits at once.
 * Otherwise it asks the user with the window's title: answer 0 closes the window and answer 1
 * exits. After the prompt it logs the message constant through DebugLog.info.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsCloseListener extends WindowAdapter {
    final SettingsWindow owner;

    private SettingsCloseListener(SettingsWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int flag = NodeGroup.getGlobalFlag();
        if(!this.owner.isClean()) {
            SettingsWindow.exit(this.owner);
        } else {
            int choice = DialogReporter.askChoice(SettingsWindow.getTitle(this.owner), SettingsWindow.getFrame(this.owner).getGraphicsConfiguration());
            if(choice == 0) {
                SettingsWindow.closeWindow(this.owner);
                if(flag != 0) {
                    DebugLog.info(message);
                    return;
                }
            }

            if(choice == 1) {
                SettingsWindow.exit(this.owner);
            }

            DebugLog.info(message);
        }
    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    SettingsCloseListener(SettingsWindow owner, AccessMarkerFive marker) {
        this(owner);
    }
    
    private static final String message = "".intern();
}
