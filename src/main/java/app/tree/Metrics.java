package app.tree;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The sizes, font and colours that the program's trees, tables and diagrams share, taken from the look and feel.
 */
final class Metrics {
    /* Space left above and below a row's text, in pixels. */
    private static final int ROW_PADDING = 4;

    private Metrics() {
    }

    /** The font that rows and diagram boxes are drawn in. */
    static Font getFont() {
        // A plain label's font is used where the look and feel sets no tree font.
        Font font = UIManager.getFont("Tree.font");
        return font != null ? font : new JLabel().getFont();
    }

    /** The least height a row needs to show one line of text. */
    static int minimumRowHeight() {
        // The label only lends its font metrics. The height covers ascent, descent and leading.
        return new JLabel().getFontMetrics(getFont()).getHeight();
    }

    /** The height of a row in the program's trees and tables. */
    static int getRowHeight() {
        // For example, a 16-pixel line of text gives rows 20 pixels high.
        return minimumRowHeight() + ROW_PADDING;
    }

    /** The empty border that keeps a cell's text off the grid lines. */
    static Border getBorder() {
        // One pixel above and below, and two at each side.
        return BorderFactory.createEmptyBorder(1, 2, 1, 2);
    }

    static Color getBackground() {
        // White, and black below, are used where the look and feel gives no tree colours.
        Color color = UIManager.getColor("Tree.textBackground");
        return color != null ? color : Color.WHITE;
    }

    static Color getForeground() {
        Color color = UIManager.getColor("Tree.textForeground");
        return color != null ? color : Color.BLACK;
    }
}
