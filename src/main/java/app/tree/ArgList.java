package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * The levels of a project's scale, one for each threshold of the ScaleTable, with the quantities made of them
 * and read from text.
 */
class ArgList {
    private final Workspace owner;
    private final Map<Integer, Level> levels = new HashMap<>();

    ArgList(Workspace owner) {
        this.owner = owner;
    }

    int size() {
        return ScaleTable.thresholdCount();
    }

    Level getLevel(int index) {
        // A level is made on first use, then kept: one object per index.
        return levels.computeIfAbsent(index, i -> new Level(owner, i, ScaleTable.thresholdAt(i)));
    }

    /** The quantity of the level, worth the level's threshold. */
    Quantity getQuantity(int index) {
        // -1 asks for the level's threshold as the value, as in createQuantity.
        return Quantity.of(owner, index, -1.0);
    }

    /** A quantity of the level with its own value; a negative value stands for the level's threshold. */
    Quantity createQuantity(int index, double value) {
        return Quantity.of(owner, index, value);
    }

    /** The level nearest to the number on the scale's logarithmic steps. */
    int indexOf(double number) {
        int index = 0;
        // Steps up while the number reaches the geometric mean of two neighbouring thresholds.
        // With thresholds 1 and 100 the switch is at 10, so 9 gives the lower level and 10 the
        // upper.
        while (index + 1 < size()
                && number >= Math.sqrt(ScaleTable.thresholdAt(index) * ScaleTable.thresholdAt(index + 1))) {
            index++;
        }
        // Numbers below the first switch give 0; beyond the last, the top index.
        return index;
    }

    double getPriceForTier(int tier) {
        return ScaleTable.thresholdAt(tier);
    }

    /**
     * The quantity written in the text, in square brackets or not: a level's name, a level's index, or a value;
     * null for no text.
     */
    Quantity parseValue(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.startsWith("[") && value.endsWith("]")) {
            value = value.substring(1, value.length() - 1).trim();
        }
        if (value.isEmpty()) {
            return null;
        }
        // Names are tried before indexes, so a level name that reads as a number takes precedence.
        for (int i = 0; i < size(); i++) {
            if (value.equalsIgnoreCase(ScaleTable.levelName(i))) {
                return getQuantity(i);
            }
        }
        try {
            int index = Integer.parseInt(value);
            // A whole number in range is an index: "[2]" gives level 2. Out of range, it is read
            // as a value.
            if (index >= 0 && index < size()) {
                return getQuantity(index);
            }
        } catch (NumberFormatException e) {
            // not an index: a value
        }
        try {
            return Quantity.fromDouble(owner, Double.parseDouble(value));
        } catch (NumberFormatException e) {
            // Text that is neither a name, an index nor a number goes to verifyLabel, then gives
            // null.
            LogConsole.verifyLabel(value);
            return null;
        }
    }

    /** The quantity written in the element's text. */
    Quantity parseValue(Node2 element) {
        return element == null ? null : parseValue(element.getText());
    }
}
