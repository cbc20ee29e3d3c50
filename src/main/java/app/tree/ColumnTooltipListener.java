/*
 * Shows a separate tooltip for each column of a table header as the mouse moves across it.
 * setColumnTooltip fills a map from column to tooltip text. mouseMoved finds the column under the
 * pointer and looks up its text. It sets the header's tooltip only when that column differs from
 * the last one seen, so the tooltip is not reset on every small movement inside one column.
 */
package app.tree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnTooltipListener extends MouseMotionAdapter {
    Map<TableColumn, String> tooltips = new HashMap();
    /**
     * Column under the pointer at the previous event; null when the pointer was past the last
     * column or before the first event.
     */
    TableColumn column;

    public void setColumnTooltip(TableColumn column, String tooltip) {
        boolean debug = Flags.isDebug();
        if(tooltip == null) {
            this.tooltips.remove(column);
            if(!debug) {
                return;
            }
        }

        this.tooltips.put(column, tooltip);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // The listener must be registered on a JTableHeader, since the event source is cast to
        // one.
        JTableHeader header = (JTableHeader)event.getSource();
        TableColumnModel columnModel = header.getTable().getColumnModel();
        // getColumnIndexAtX returns -1 when x lies beyond the last column, so hovered stays null
        // and the map lookup below yields no tooltip.
        int index = columnModel.getColumnIndexAtX(event.getX());
        TableColumn hovered = null;
        if(index >= 0) {
            hovered = columnModel.getColumn(index);
        }

        if(hovered != this.column) {
            header.setToolTipText(this.tooltips.get(hovered));
            this.column = hovered;
        }

    }
}
