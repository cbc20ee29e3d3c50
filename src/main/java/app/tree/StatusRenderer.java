package app.tree;

import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * A check box that shows a three-way state in a tree: ticked (Y), partly ticked (H, a bar over the box) or not
 * ticked (N).
 */
class StatusRenderer extends JCheckBox {
    private Tier status = Tier.N;

    void setStatus(Tier status) {
        // null counts as N, so the status is never null.
        this.status = status == null ? Tier.N : status;
        // Only Y ticks the box; H shows as unticked with the bar drawn over it.
        setSelected(this.status == Tier.Y);
    }

    Tier getStatus() {
        return status;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (status == Tier.H) {
            int middle = getHeight() / 2;
            g.setColor(getForeground());
            // The bar is 3 pixels high and centred, starting 4 past the left inset and as wide as
            // the height less 8: a height of 16 gives a bar 8 wide.
            g.fillRect(getInsets().left + 4, middle - 1, getHeight() - 8, 3);
        }
    }
}
