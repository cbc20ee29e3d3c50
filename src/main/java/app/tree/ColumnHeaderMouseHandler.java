/*
 * Handles presses on a tree table's column header by mapping the press's x position to a model
 * column, then toggling, selecting, hiding or sorting by that column depending on the column hit
 * and the button pressed. The steps are chained in a labeled block. Each step whose
 * EditorBase.isDebugMode() check is true breaks out; otherwise control falls through to the next
 * check, so one press can run several steps. Whatever path is taken, the table model fires a
 * data-changed event at the end.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ColumnHeaderMouseHandler extends MouseAdapter {
    final TreeTablePanel tablePanel;
    
    private ColumnHeaderMouseHandler(final TreeTablePanel tablePanel) {
        super();
        this.tablePanel = tablePanel;
    }

    @Override
    public void mousePressed(final MouseEvent e) {

        final boolean debugMode = EditorBase.isDebugMode();
        
        final int xPoint = e.getX();
        // getColumnIndexAtX yields a view position, and the next line maps it to the model index
        // that every later lookup uses, so columns the user has dragged still resolve correctly; a
        // press past the last column gives -1, which the conversion passes through unchanged.
        final int columnModelIndex = TreeTablePanel.peekColumnModel(this.tablePanel).getColumnIndexAtX(xPoint);
        final int columnIndex = TreeTablePanel.peekTable(this.tablePanel).convertColumnIndexToModel(columnModelIndex);
        
        handled: {
            if (columnIndex == TreeTablePanel.peekTableModel(this.tablePanel).toggleColumn) {
                
                TreeTablePanel.peekTableModel(this.tablePanel).toggle();

                if (debugMode) {
                    break handled;
                }
            }
            
            
            // Only columns that findColumn resolves take part in selection and hiding: a left
            // press selects the column, and a right press hides it.
            if (TreeTablePanel.peekTableModel(this.tablePanel).findColumn(columnIndex) != null) {

                if (SwingUtilities.isLeftMouseButton(e)) {
                	
                    TreeTablePanel.peekTableModel(this.tablePanel).selectColumn(TreeTablePanel.peekTableModel(this.tablePanel).findColumn(columnIndex));
                    
                    TreeTablePanel.peekTable(this.tablePanel).getTableHeader().repaint();
                	TreeTablePanel.peekTable(this.tablePanel).repaint();
                    
                	
                    // Without a panel there is nothing to pass the selection to, so the chain
                    // stops before setSelection.
                    if (TreeTablePanel.peekPanel(this.tablePanel) == null) { 
                    	break handled;
                    }
                	
                    // Hands the panel's current selection back through setSelection once the
                    // selected column has changed.
                    TreeTablePanel.setSelection(this.tablePanel,TreeTablePanel.peekSelection(this.tablePanel));
                    
                    if (debugMode) {
                        break handled;
                    }
                }
                
                // Any press other than a right press ends the chain here, including a left press
                // that got this far. Sorting is therefore reached only by a right press or for
                // columns findColumn does not resolve.
                if (!SwingUtilities.isRightMouseButton(e)) {
                    break handled;
                }
            	
                TreeTablePanel.peekTableModel(this.tablePanel).hideColumn(TreeTablePanel.peekTableModel(this.tablePanel).findColumn(columnIndex));
                
                TreeTablePanel.peekTable(this.tablePanel).repaint();
            	TreeTablePanel.peekTable(this.tablePanel).getTableHeader().repaint();
                
                if (debugMode) {
                    break handled;
                }
            }
            
            // Columns without a sort key skip sorting; otherwise the context's sorter orders rows
            // by that key, and both the table and its header are repainted.
            if (TreeTablePanel.peekTableModel(this.tablePanel).findSortKey(columnIndex) == null) {
                ;
            } else {
                TreeTablePanel.peekContext(this.tablePanel).getSorter().sort(TreeTablePanel.peekTableModel(this.tablePanel).findSortKey(columnIndex));
                
                TreeTablePanel.peekTable(this.tablePanel).repaint();

                TreeTablePanel.peekTable(this.tablePanel).getTableHeader().repaint();
            }
        }

        // Runs on every path, including each break out of the labeled block.
        TreeTablePanel.peekTableModel(this.tablePanel).fireTableDataChanged();
    }
}
