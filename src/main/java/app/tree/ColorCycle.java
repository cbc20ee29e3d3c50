package app.tree;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the series and categories of a chart: each call of next() gives the following colour of a fixed
 * palette, starting again after the last; a named series keeps the colour it got first.
 */
public class ColorCycle {
    private static final Color[] PALETTE = {
        new Color(0x33, 0x66, 0xCC), new Color(0xDC, 0x39, 0x12), new Color(0xFF, 0x99, 0x00),
        new Color(0x10, 0x96, 0x18), new Color(0x99, 0x00, 0x99), new Color(0x00, 0x99, 0xC6),
        new Color(0xDD, 0x44, 0x77), new Color(0x66, 0xAA, 0x00), new Color(0xB8, 0x2E, 0x2E),
        new Color(0x31, 0x63, 0x95)
    };

    private int next;
    private final Map<String, Color> named = new HashMap<>();

    public Color next() {
        Color color = PALETTE[next];
        // Starts again at the first colour after the tenth.
        next = (next + 1) % PALETTE.length;
        return color;
    }

    public Color colorFor(String name) {
        // A new name takes whatever next() gives, which also moves the cycle on. After three calls
        // to next(), a new name gets the fourth colour.
        return named.computeIfAbsent(name, key -> next());
    }
}
