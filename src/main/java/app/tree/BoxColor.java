package app.tree;

import java.awt.Color;

/**
 * The verdict of comparing a level with its target, as the colour of its box. The four grades stand from best to
 * worst (ABOVE to FAR_BELOW); IGNORED, NA and NONE mark boxes that are not graded.
 */
public enum BoxColor {
    /**
     * The grades are declared from best to worst, so ordinal order is grade order. The ungraded
     * constants come after them.
     */
    ABOVE(new Color(0, 176, 240)),
    EQUALS(new Color(0, 176, 80)),
    BELOW(new Color(255, 192, 0)),
    FAR_BELOW(new Color(255, 0, 0)),
    IGNORED(Color.LIGHT_GRAY),
    NA(Color.GRAY),
    NONE(Color.WHITE);

    /** The colour of the box. */
    public final Color color;

    BoxColor(Color color) {
        this.color = color;
    }
}
