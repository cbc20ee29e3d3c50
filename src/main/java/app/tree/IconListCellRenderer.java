package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial") 
class IconListCellRenderer extends JLabel implements ListCellRenderer {

    IconListCellRenderer() {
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
        
        if (value instanceof Tag) setIcon(((Tag)value).getIcon());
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
