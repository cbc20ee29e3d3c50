package app.tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The window that edits the notes kept per group and item of a catalogue. Closing it asks
 * whether to keep the changed notes: close keeps them, exit drops them.
 */
public class OptionStore {
    private final Catalog catalog;
    private final NodeGroup defaults;
    private final JFrame frame;
    private final String prompt;
    /**
     * Notes are kept by group, then by item, with at most one note per item in a group.
     */
    private final Map<NodeGroup, Map<Item, Annotation>> annotations = new HashMap<>();

    OptionStore(Catalog catalog, NodeGroup defaults, JFrame frame, String prompt) {
        this.catalog = catalog;
        this.defaults = defaults;
        this.frame = frame;
        this.prompt = prompt;
        // The window stays open until the close listener decides, so closing can ask first.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new OptionStoreCloseListener(this, null));
    }

    static Annotation findAnnotation(OptionStore store, NodeGroup group, Item item) {
        Map<Item, Annotation> notes = store.annotations.get(group);
        // A missing group and a missing item both give null.
        return notes == null ? null : notes.get(item);
    }

    static Catalog getCatalog(OptionStore store) {
        return store.catalog;
    }

    static NodeGroup getDefaults(OptionStore store) {
        return store.defaults;
    }

    static String getPrompt(OptionStore store) {
        return store.prompt;
    }

    static JFrame getFrame(OptionStore store) {
        return store.frame;
    }

    /** Keeps the changed notes and closes the window. */
    static void close(OptionStore store) {
        // Nothing is undone: the notes stay in the map as changed.
        store.frame.dispose();
    }

    /** Drops the changed notes and closes the window. */
    static void exit(OptionStore store) {
        // Dropping removes every changed note outright rather than restoring its earlier text.
        // Unchanged notes stay.
        for (Map<Item, Annotation> notes : store.annotations.values()) {
            Iterator<Annotation> iterator = notes.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isChanged()) {
                    // Removed through the iterator, because removing from the map while looping
                    // over it would fail.
                    iterator.remove();
                }
            }
        }
        store.frame.dispose();
    }
}
