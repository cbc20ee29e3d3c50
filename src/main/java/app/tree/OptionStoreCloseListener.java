/*
 * Handles a close request on the option store's window by asking the user, with the store's prompt
 * on its frame's screen. Answer 0 closes, answer 1 exits, and any other answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionStoreCloseListener extends WindowAdapter {
    final OptionStore store;

    private OptionStoreCloseListener(OptionStore store) {
        this.store = store;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int[] flags = AccessManager.getFlags();
        int choice = DialogReporter.askChoice(OptionStore.getPrompt(this.store), OptionStore.getFrame(this.store).getGraphicsConfiguration());
        if(choice == 0) {
            OptionStore.close(this.store);
            if(flags == null) {
                return;
            }
        }

        if(choice == 1) {
            OptionStore.exit(this.store);
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    OptionStoreCloseListener(OptionStore store, AccessMarkerOne marker) {
        this(store);
    }
}
