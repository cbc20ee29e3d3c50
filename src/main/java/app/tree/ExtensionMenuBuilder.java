package app.tree;

import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Fills a window's menu with what its views can be narrowed to: a level for each level that the items of the
 * workspace's tree have, and the workspace's saved selections (those of a catalogue under its name), each of
 * which keeps its items in the views while it is ticked. The frame is the window of those views.
 */
public class ExtensionMenuBuilder {
    private final Workspace workspace;
    private final JMenu menu;
    private final Consumer<Integer> levelChosen;
    private final Consumer<Cookie> choiceAdded;
    private final Consumer<Cookie> choiceRemoved;
    private Catalog catalog;

    /**
     * The frame is not kept. The menu is filled only by populate or build, not here.
     */
    public ExtensionMenuBuilder(JFrame frame, Workspace workspace, JMenu menu, Consumer<Integer> levelChosen,
            Consumer<Cookie> choiceAdded, Consumer<Cookie> choiceRemoved) {
        this.workspace = workspace;
        this.menu = menu;
        this.levelChosen = levelChosen;
        this.choiceAdded = choiceAdded;
        this.choiceRemoved = choiceRemoved;
    }

    /** The menu of a window on one catalogue: the saved selections of that catalogue and those of no catalogue. */
    public ExtensionMenuBuilder(JFrame frame, Catalog catalog, JMenu menu, Consumer<Cookie> choiceAdded,
            Consumer<Cookie> choiceRemoved) {
        // The window's workspace is the catalogue's owner, and there is no level callback. The
        // catalogue is set after the delegated call, which leaves it null.
        this(frame, catalog.getOwner(), menu, null, choiceAdded, choiceRemoved);
        this.catalog = catalog;
    }

    /** Without a workspace (a catalogue of none) there are no saved selections. */
    public void populate() {
        if (workspace != null) {
            CookieJar selections = workspace.getSearchResults();
            addChoices(menu, selections.getDefaultCookies());
            addChoices(menu, selections.getCookies(catalog));
        }
        // A menu that got no items is greyed out rather than shown empty.
        menu.setEnabled(menu.getItemCount() > 0);
    }

    /**
     * Lists the level items first, then the selections of no catalogue, then a submenu for each
     * catalogue of the selections. The level items share one button group, so one level is picked
     * at a time.
     */
    public void build() {
        ButtonGroup group = new ButtonGroup();
        for (int level : levels()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(level));
            item.addActionListener(e -> levelChosen.accept(level));
            group.add(item);
            menu.add(item);
        }
        CookieJar selections = workspace.getSearchResults();
        // The separator only parts level items from uncatalogued selections. With no levels, the
        // menu does not start with one.
        if (menu.getItemCount() > 0 && !selections.getDefaultCookies().isEmpty()) {
            menu.addSeparator();
        }
        addChoices(menu, selections.getDefaultCookies());
        for (Catalog catalog : selections.getDomains()) {
            JMenu sub = new JMenu(catalog.getName());
            // A submenu is added even when its catalogue lists no selections.
            addChoices(sub, selections.getCookies(catalog));
            menu.add(sub);
        }
        menu.setEnabled(menu.getItemCount() > 0);
    }

    private void addChoices(JMenu target, Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(cookie.getDisplayName());
            // Fires on ticking and unticking alike, and also when the state is set in code. So
            // each change reaches exactly one of the two callbacks.
            item.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    choiceAdded.accept(cookie);
                } else {
                    choiceRemoved.accept(cookie);
                }
            });
            target.add(item);
        }
    }

    /** The levels of the items in the workspace's tree, lowest first. */
    private SortedSet<Integer> levels() {
        SortedSet<Integer> levels = new TreeSet<>();
        // Every node must be a DefaultMutableTreeNode or the cast throws. Nodes whose object is
        // not a TreeItem2 add nothing, and the set drops repeated levels.
        Enumeration<?> nodes = workspace.getWorker().getRoot().preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object item = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (item instanceof TreeItem2) {
                levels.add(((TreeItem2) item).getLevel());
            }
        }
        return levels;
    }
}
