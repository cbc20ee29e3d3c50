package app.tree;

import java.awt.Color;

// Shared status colors.
public abstract class StatusColors implements Callback {

    // Status colors.
    public final static Color greenColor = Color.GREEN;
    public final static Color yellowColor = Color.YELLOW;
    public final static Color redColor = Color.RED;
    public final static Color grayColor = Color.LIGHT_GRAY;

    // Returns true if the character at the given position is a digit.
    private static boolean isDigitAt(String word, int position) {
        return Character.isDigit(word.charAt(position));
    }
}
