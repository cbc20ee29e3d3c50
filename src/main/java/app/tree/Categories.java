package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a chart, in the order they are drawn: each has a short label (a key such as a prefix or a
 * qualified name) and a name to show.
 */
public class Categories {
    private final String title;
    /**
     * Labels and names are parallel lists that add keeps at the same length.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public Categories(String title) {
        this.title = title;
    }

    /** A copy, which can be reordered without changing the original. */
    public Categories(Categories other) {
        // The lists are copied, so reordering this object leaves the other as it was.
        this(other.title);
        labels.addAll(other.labels);
        names.addAll(other.names);
    }

    public void add(String label, String name) {
        labels.add(label);
        names.add(name);
    }

    public int size() {
        return names.size();
    }

    /** The number of categories, which a score row of the chart takes as its length. */
    public int getAll() {
        return size();
    }

    public int getKeys() {
        return size();
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    public String getName(int index) {
        return names.get(index);
    }

    /** Puts the categories in the given order: the new i-th is the old order[i]-th, as ScoreRow.reorder does. */
    void reorder(Integer[] order) {
        // The copies are needed because a position read later may already have been overwritten.
        // The order {2, 0, 1} turns a, b, c into c, a, b.
        List<String> oldLabels = new ArrayList<>(labels);
        List<String> oldNames = new ArrayList<>(names);
        // Order must hold valid indices. Only its first order.length positions change.
        for (int i = 0; i < order.length; i++) {
            labels.set(i, oldLabels.get(order[i]));
            names.set(i, oldNames.get(order[i]));
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
