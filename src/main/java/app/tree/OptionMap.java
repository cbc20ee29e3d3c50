package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The value scale of a chart: named ticks, each a label with a value, in the order they are added (rising), on a
 * linear or a logarithmic axis.
 */
public class OptionMap implements CellDefinition {
    private final String title;
    private final boolean logScale;
    /**
     * Labels and values are parallel lists: the same index names one tick, and both must always
     * grow together.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public OptionMap(String title) {
        this(title, false);
    }

    public OptionMap(String title, boolean logScale) {
        this.title = title;
        this.logScale = logScale;
    }

    /** Adds a tick at the end of the scale. */
    public void add(String label, double value) {
        labels.add(label);
        values.add(value);
    }

    /**
     * Same as add.
     */
    public void addEntry(String label, double value) {
        add(label, value);
    }

    /** Gives the tick named by the label (its text) the value; a new label adds a tick at the end. */
    public void put(Object label, double value) {
        String text = String.valueOf(label);
        // A label matches by its text, and only at its first occurrence. add allows duplicate
        // labels, but put updates only the first.
        int index = labels.indexOf(text);
        if (index < 0) {
            add(text, value);
        } else {
            values.set(index, value);
        }
    }

    @Override
    public int size() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    public String getLabel(int index) {
        return labels.get(index);
    }

    @Override
    public double valueAt(int index) {
        return getValue(index);
    }

    @Override
    public String labelAt(int index) {
        return getLabel(index);
    }

    @Override
    public boolean isLogScale() {
        return logScale;
    }

    /**
     * The workspace's levels as a value scale on a logarithmic axis: all of them or, fitted, those from the level of
     * the lowest value to the level of the highest, at least two; all of them when no value lies between.
     */
    public static OptionMap create(Workspace workspace, double min, double max, boolean fitted) {
        ArgList levels = workspace.getController();
        int first = 0;
        int last = levels.size() - 1;
        // When min is above max, no fitting is done and all levels are shown.
        if (fitted && min <= max) {
            first = levels.indexOf(min);
            // last is at least first + 1, capped at the final level, so a fitted scale keeps two
            // ticks when there are two. Example: in 10 levels, min and max both at 3 give last 4.
            last = Math.max(levels.indexOf(max), Math.min(first + 1, levels.size() - 1));
            // first is pulled back so two ticks remain, and it never drops below 0. Example: in 10
            // levels, min and max both at 9 give first 8 and last 9.
            first = Math.max(0, Math.min(first, last - 1));
        }
        // The title is null, so toString gives null for this scale.
        OptionMap scale = new OptionMap(null, true);
        for (int index = first; index <= last; index++) {
            Quantity level = levels.getQuantity(index);
            scale.add(level.toString(), level.getDoubleValue());
        }
        return scale;
    }

    @Override
    public String toString() {
        return title;
    }
}
