/*
 * Renders the rows of a SingleItemTreePanel tree. Nodes holding a Record appear as a radio item,
 * filled when that record is the panel's chosen one, and every other node appears as a plain
 * label. The radio item and label are created once and reused for every row, so each call resets
 * their colors, selected state and text.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class RadioTreeCellRenderer implements TreeCellRenderer
{
    private final JLabel label;
    private final JRadioButtonMenuItem radio;
    final SingleItemTreePanel owner;
    
    RadioTreeCellRenderer(SingleItemTreePanel owner)
    {
        this.owner = owner;
        label = new JLabel();
        label.setOpaque(true);
        // Overwritten on every render call, because applyColors always sets both colors.
        label.setBackground(Metrics.getBackground());
        label.setForeground(Metrics.getForeground());
        
        // A JRadioButtonMenuItem serves only as the radio look here; it is never placed in a menu.
        radio = new JRadioButtonMenuItem();
        radio.setOpaque(true);
        radio.setBackground(Metrics.getBackground());
        radio.setForeground(Metrics.getForeground());
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, 
            Object value,
            boolean sel, 
            boolean expanded, 
            boolean leaf, 
            int row, 
            boolean hasFocus)
    {
        applyColors(radio, sel);
        applyColors(label, sel);
        
        try
        { // records are shown as a radio button, selected when it is the chosen record
            Object oNode = ((DefaultMutableTreeNode) value).getUserObject();
            if (oNode instanceof Record)
            {   
                Record item = (Record)oNode;
                // This uses equals, so an equal but distinct Record instance is also shown as
                // chosen.
                radio.setSelected(item.equals(SingleItemTreePanel.selectedOf(owner)) ? true : false);
                radio.setText(value.toString());
               
                return radio;
            }
        } 
        catch (Exception e)
        {  }

        // Covers nodes that hold no Record, and any exception above, such as a value that is not a
        // DefaultMutableTreeNode.
        label.setText(value.toString());

        return label;
    }
    
    private void applyColors(JComponent item, boolean sel)
    {
        // Selected cells keep blue with white text only when Flags.isDense() is true. Otherwise
        // they fall through to white with dark gray text.
        boolean retval = Flags.isDense();
        if (sel) 
        {
            item.setBackground(Color.blue);
            item.setForeground(Color.white);
            if (retval) { return; };
	}
        item.setBackground(Color.white);
	item.setForeground(Color.darkGray);
    }
        
}
