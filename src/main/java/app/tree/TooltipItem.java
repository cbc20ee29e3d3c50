package app.tree;

import java.util.ArrayList;

import javax.swing.Action;

/**
 * An entry of an action tree: a group of entries, or an action that a click on the entry runs. Its tool tip is the
 * text it was given, else its action's description, else the description of the catalogue it stands for. A group
 * shows while one of its entries shows; an action while it is enabled; an entry of a catalogue while the catalogue
 * is loaded.
 */
class TooltipItem {
    private final Action action;
    private final String label;
    private final ArrayList<TooltipItem> children = new ArrayList<>();
    private String text;
    private Catalog catalog;
    /**
     * Tells "never given a catalogue" apart from "given none". Only the latter hides the entry.
     */
    private boolean hasCatalog;
    private TooltipItem group;

    TooltipItem(ActionTree owner, String label) {
        this(owner, null, label);
    }

    TooltipItem(ActionTree owner, Action action, String label) {
        this.action = action;
        this.label = label;
    }

    void setLabel(String text) {
        this.text = text;
    }

    void setCatalog(Catalog catalog) {
        this.catalog = catalog;
        this.hasCatalog = true;
    }

    void addChild(TooltipItem child) {
        this.children.add(child);
    }

    /** Puts the entry (and its entries below it) under the given group; null for an entry at the top. */
    void bind(TooltipItem group) {
        // Recursive. It must run after the children are added, since addChild does not set their
        // group.
        this.group = group;
        for (TooltipItem child : this.children) {
            child.bind(this);
        }
    }

    TooltipItem getGroup() {
        return this.group;
    }

    boolean isVisible() {
        // A catalogue entry without its catalogue hides, whatever its action or children.
        if (this.hasCatalog && this.catalog == null) {
            return false;
        }
        // An action alone decides; its children are not asked.
        if (this.action != null) {
            return this.action.isEnabled();
        }
        // A group hides when none of its entries show, and when it has no entries.
        for (TooltipItem child : this.children) {
            if (child.isVisible()) {
                return true;
            }
        }
        return false;
    }

    String getText() {
        // An empty text falls through to the descriptions.
        if (this.text != null && !this.text.isEmpty()) {
            return this.text;
        }
        if (this.action != null && this.action.getValue(Action.SHORT_DESCRIPTION) != null) {
            return this.action.getValue(Action.SHORT_DESCRIPTION).toString();
        }
        // Null when there is neither a text, a description nor a catalogue.
        return this.catalog == null ? null : this.catalog.getDescription();
    }

    @Override
    public String toString() {
        // A null label shows as empty text.
        return this.label == null ? "" : this.label;
    }

    static ArrayList<TooltipItem> childrenOf(TooltipItem item) {
        return item.children;
    }

    static Action getAction(TooltipItem item) {
        return item.action;
    }
}
