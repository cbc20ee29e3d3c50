package app.tree;

import java.time.Period;
import java.util.List;

/**
 * A reminder of a group: its id, label, description and notes, its kind, the entries and tags it concerns, and the
 * days before and after which it falls due (none where a bound is negative). The report commands write its fields.
 */
public class Reminder {
    private final String id;
    private final NodeGroup owner;
    private final Mode kind;
    private final String label;
    private final String description;
    private final String notes;
    /**
     * The lists and tags are held as given; they are neither copied nor checked for null.
     */
    private final List<TreeNode2> items;
    private final ItemSet<Tag> tags;
    /**
     * A negative bound means none. The getters still return the raw negative number.
     */
    private final int lowerBound;
    private final int upperBound;

    public Reminder(String id, NodeGroup owner, Mode kind, String label, String description, String notes,
            List<TreeNode2> items, ItemSet<Tag> tags, int lowerBound, int upperBound) {
        this.id = id;
        this.owner = owner;
        this.kind = kind;
        this.label = label;
        this.description = description;
        this.notes = notes;
        this.items = items;
        this.tags = tags;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /** A number of days as an ISO-8601 period (P3D). */
    public static String formatDuration(int days) {
        // For example, 3 gives P3D, 0 gives P0D, and -2 gives P-2D.
        return Period.ofDays(days).toString();
    }

    public String getId() {
        return id;
    }

    public NodeGroup getOwner() {
        return owner;
    }

    public Mode getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return notes;
    }

    public List<TreeNode2> getItems() {
        return items;
    }

    /**
     * This returns the reminder's tags.
     */
    public ItemSet<Tag> getSubRule() {
        return tags;
    }

    public boolean hasLowerBound() {
        // Zero is a real bound; only values below zero mean there is none.
        return lowerBound >= 0;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public boolean hasUpperBound() {
        return upperBound >= 0;
    }

    public int getUpperBound() {
        return upperBound;
    }
}
