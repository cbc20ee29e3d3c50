package app.tree;

import javax.swing.ImageIcon;

/**
 * The icon at the head of an OverviewRenderer, whose drag moves the overview window.
 */
class OverviewSource extends MousePosition {
    final OverviewRenderer renderer;

    OverviewSource(OverviewRenderer renderer, ImageIcon image) {
        super(renderer, image);
        // The renderer is kept here under its own type, besides what the superclass is given.
        this.renderer = renderer;
    }
}
