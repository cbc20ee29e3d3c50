package app.tree;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The level chooser of a tool bar: how deep the rows of a tree or tree table are shown. Its listeners hear
 * each level chosen.
 */
public class CollapsibleArea extends JPanel {
    /** How many levels it offers, counted from the first. */
    private static final int LEVELS = 9;

    private final JComboBox<Integer> levels = new JComboBox<>();

    /** Offers the levels from first on, with the given one chosen. */
    public CollapsibleArea(int first, int selected) {
        super(new BorderLayout());
        // For example, a first level of 1 offers levels 1 to 9.
        for (int level = first; level < first + LEVELS; level++) {
            levels.addItem(level);
        }
        // A level outside the offered range is not found in the list, so the first level stays
        // chosen. Listeners added later do not hear this choice.
        levels.setSelectedItem(selected);
        add(levels, BorderLayout.CENTER);
    }

    public void addListener(ItemListener listener) {
        levels.addItemListener(listener);
    }

    /** Chooses the level; its listeners hear it. */
    public void setLevel(int level) {
        // Listeners hear only a change; choosing the current level, or one not offered, fires
        // nothing.
        levels.setSelectedItem(level);
    }

    /** The level chosen. */
    public int getValue() {
        // Never null, since the constructor always adds nine levels.
        return (Integer) levels.getSelectedItem();
    }
}
