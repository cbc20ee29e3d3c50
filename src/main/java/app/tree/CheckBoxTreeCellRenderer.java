/*
 * Renders the rows of an ItemTreePanel2 tree. Nodes whose user object is an Entry appear as a
 * checkbox, ticked only for the panel's selected entry, and every other node appears as a plain
 * label. One checkbox and one label are created once and reused for every row, so each call resets
 * their colors, state and text before returning one of them.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class CheckBoxTreeCellRenderer implements TreeCellRenderer
{
    private final JLabel label;
    private final JCheckBox checkBox;
    final ItemTreePanel2 owner;
    
    CheckBoxTreeCellRenderer(ItemTreePanel2 owner)
    {
        this.owner = owner;
        label = new JLabel();
        label.setOpaque(true);
        // These starting colors last only until the first render, because applyColors sets both
        // colors of both components on every call.
        label.setBackground(Metrics.getBackground());
        label.setForeground(Metrics.getForeground());
        
        checkBox = new JCheckBox();
        checkBox.setOpaque(true);
        checkBox.setBackground(Metrics.getBackground());
        checkBox.setForeground(Metrics.getForeground());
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
        
        applyColors(checkBox, sel);
        applyColors(label, sel);
        
        try
        { // entries are shown as a checkbox, checked when it is the selected one
            Object oNode = ((DefaultMutableTreeNode) value).getUserObject();
            if (oNode instanceof Entry)
            {   
                Entry item = (Entry)oNode;
                // This compares references, so an Entry that is equal to the selected one but is a
                // different instance stays unticked.
                checkBox.setSelected(item == ItemTreePanel2.selectedOf(owner)? true : false);
                checkBox.setText(item.toString());
               
                return checkBox;
            }
        } 
        catch (Exception e)
        {  }

        // Reached for user objects that are not an Entry, and whenever the code above throws, for
        // example when the value is not a DefaultMutableTreeNode.
        label.setText(value.toString());

        return label;
    }
    
    private void applyColors(JComponent item, boolean sel)
    {
        // Selected cells turn blue with white text. When Flags.isCompact() is true the method
        // falls through and resets them to white with dark gray text, like unselected cells.
        boolean retval = !Flags.isCompact();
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
