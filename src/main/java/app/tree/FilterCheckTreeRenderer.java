/*
 * Renders the rows of an ItemTreePanel tree. Nodes holding a Catalog appear as a checkbox, ticked
 * when the panel's selected items contain that catalog, and every other node appears as a plain
 * label. Because the list is checked with contains, several catalogs can be ticked at once. The
 * checkbox and label are shared by all rows, so each call sets their colors, state and text again.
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

class FilterCheckTreeRenderer implements TreeCellRenderer
{
    private final JLabel label;
    private final JCheckBox checkBox;
    final ItemTreePanel owner;
    
    FilterCheckTreeRenderer(ItemTreePanel owner)
    {
        this.owner = owner;
        label = new JLabel();
        label.setOpaque(true);
        // Replaced on every render by applyColors, which always sets both colors.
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
        { // catalogs are shown as a checkbox, checked when they are among the selected items
            Object oNode = ((DefaultMutableTreeNode) value).getUserObject();
            if (oNode instanceof Catalog)
            {   
                Catalog item = (Catalog)oNode;
                // The panel's selected items are looked up on every paint, so the ticks follow
                // changes once the tree repaints.
                checkBox.setSelected(owner.getSelectedItems().contains(item));
                // For a DefaultMutableTreeNode, toString gives the user object's text, so this
                // shows the catalog's own text.
                checkBox.setText(value.toString());
               
                return checkBox;
            }
        } 
        catch (Exception e)
        {  }

        // Used for non-Catalog nodes and for any exception above, such as a value that is not a
        // DefaultMutableTreeNode.
        label.setText(value.toString());

        return label;
    }
    
    private void applyColors(JComponent item, boolean sel)
    {
        // The selection highlight stays only when Flags.isDense() is true. Otherwise selected
        // cells fall through to the white and dark gray of unselected ones.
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
