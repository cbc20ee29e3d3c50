package app.tree;

import java.util.HashMap;

/**
 * Reads a workspace back from the document that ReportWriter7 writes: its settings (the ignored issues, checks,
 * rules and groups) and its pages with their items, each of which finds its own section in the document's element.
 */
final class SettingsLoader {

    private SettingsLoader() {
    }

    static void load(Attributes document, Workspace workspace) {
        // Each top element is read in turn, settings before pages. Each page load gets a new map,
        // so nothing is shared between elements.
        for (Node2 root : document.getElements()) {
            workspace.readSettings(root);
            workspace.getPages().loadFrom(root, new HashMap<>());
        }
    }
}
