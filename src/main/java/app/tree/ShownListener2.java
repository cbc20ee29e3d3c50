/*
 * Runs when the watched component is shown. It activates the main window's options menu, checks
 * PreferenceStore for a stored value under key and the catalog's name, and sets the current panel
 * active when one is found.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener2 extends ComponentAdapter {
    final Workspace workspace;
    final Catalog catalog;
    final MainWindow3 window;
    
    ShownListener2(MainWindow3 window, Workspace workspace, Catalog catalog) {
        this.window = window;
        this.workspace = workspace;
        this.catalog = catalog;
    }

    @Override
    public void componentShown(ComponentEvent event) {
        try {
            // Activation comes first; if it throws, the stored value is not read and the panel's
            // active state stays unchanged.
            MainWindow3.getOptionsMenu(this.window).activate();
            boolean stored = PreferenceStore.isStoredValue(this.workspace, key, this.catalog.getName(), "", "");
            this.window.currentPanel().setActive(stored);
        } catch (Exception e) {
            // failures while restoring the panel state are ignored
        }

    }
    
    private static final String key = "".intern();
}
