/*
 * Renders table cells that hold a Decision, colouring each cell by its decision and centring its
 * text.
 */
package app.tree;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows a Decision centred: taken in on green, left out on grey, undecided plain. */
class FlagRenderer extends DefaultTableCellRenderer {
    FlagRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Decision) {
            Decision decision = (Decision) value;
            setText(decision.text());
            setBackground(decision == Decision.YES ? DocViewerDialog.highlight
                    : decision == Decision.NO ? DocViewerDialog.lightGray : Color.WHITE);
        } else {
            // Any other value, null included, is drawn on white (null as empty text), so a reused
            // renderer never keeps the colour of an earlier Decision cell.
            setText(value == null ? "" : value.toString());
            setBackground(Color.WHITE);
        }
    }
}
