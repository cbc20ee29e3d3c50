/*
 * Shows list items as labels with their toString text plus, for Tag values, the Tag's icon.
 * Selected items take the list's selection colours when Flags.isTracing() is false; otherwise, and
 * for unselected items, they take the list's normal colours.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial") 
class IconListCellRenderer extends JLabel implements ListCellRenderer {

    IconListCellRenderer() {
        // Opaque so the background set in each call is painted.
        setOpaque(true);
    }

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) 
    {
    	boolean flag = Flags.isTracing();
        
        // Non-Tag values set the icon to null so the reused label drops the previous item's icon.
        setIcon(value instanceof Tag ? ((Tag)value).getIcon() : null);
        setText(value.toString());
        if (isSelected) {
            setForeground(list.getSelectionForeground());
            setBackground(list.getSelectionBackground());
        if (!flag) return this;
        }
        setForeground(list.getForeground());
        setBackground(list.getBackground());
        return this;
    }
}
