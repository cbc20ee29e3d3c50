package app.tree;

import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * The options of a window on a catalogue, in one of its menus: whether the entries of its views follow their keys.
 * The choice is kept in the project's settings for the catalogue and handed to the window's view each time the
 * window is shown.
 */
public class OptionsMenu {
    private final PreferencesEditor settings;
    private final String key;
    private final Consumer<Boolean> sortedChosen;
    private final JCheckBoxMenuItem sorted = new JCheckBoxMenuItem();

    public OptionsMenu(Workspace workspace, Catalog catalog, Consumer<Boolean> sortedChosen) {
        this.settings = workspace.getPreferencesEditor();
        // The key goes by catalogue name, so catalogues of the same name share one choice.
        this.key = "sorted." + catalog.getName();
        this.sortedChosen = sortedChosen;
        // An unset key parses as false, so entries start unsorted.
        sorted.setSelected(Boolean.parseBoolean(settings.getSettings().get(key)));
        sorted.addActionListener(e -> {
            // The choice is stored before it is handed to the view.
            settings.put(key, String.valueOf(sorted.isSelected()));
            activate();
        });
    }

    /** Adds the options to the menu, after a separator if asked. */
    public void attach(JMenu menu, boolean separated) {
        if (separated) {
            menu.addSeparator();
        }
        menu.add(sorted);
    }

    /** Hands the options chosen to the window's view. */
    public void activate() {
        // Called on every showing of the window as well as on each click.
        sortedChosen.accept(sorted.isSelected());
    }
}
