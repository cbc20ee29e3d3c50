/*
 * Draws table cells with one shared NodeRenderPanel, whose mode is set from each cell's value
 * before it is returned.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * renders table cells with a NodeRenderPanel
 */
public class RecordTableCellRenderer implements TableCellRenderer
{
    private final NodeRenderPanel renderer;

    public RecordTableCellRenderer()
    {
        renderer = new NodeRenderPanel();
        renderer.setOpaque(true);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component c = null;
        try
        {
            // If the value is not a Mode, or setMode throws, the exception is dropped and the
            // method returns null instead of a component.
            renderer.setMode((Mode)value);
            c = renderer;
        }
        catch (Exception e)
        { }
        
        return c;
    }
}
