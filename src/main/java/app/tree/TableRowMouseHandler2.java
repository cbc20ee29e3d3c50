/*
 * Handles mouse presses on the owner's result table. A left press on model column 0 toggles the
 * row's object in the selection set, and shift extends from the last row toggled. A left press on
 * model column 1 goes to the side table. Each press is stored in a field that the private helpers
 * read, so they must run after mousePressed sets it. Whenever the selection changes, refresh is
 * called on the panel's owner.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableRowMouseHandler2 extends MouseAdapter {
    final ResultTablePanel owner;

    /**
     * Holds the latest press for the helpers, whatever button was used.
     */
    private MouseEvent pressEvent;
    /**
     * The row under the latest left press. It is negative when the press was outside any row.
     */
    private int anchorRow;
    /**
     * The row of the last plain (non-range) toggle. It is -1 until the first one.
     */
    private int lastRow = -1;  

    private TableRowMouseHandler2(ResultTablePanel owner) {
        this.owner = owner;
    }        

    TableRowMouseHandler2(ResultTablePanel owner, AccessToken token) {
        this(owner);
    }

    @Override
    public void mousePressed(MouseEvent e) {                                                                                       
        pressEvent = e;                                                                        

        if (e.getButton() == MouseEvent.BUTTON1) {             
            selectRowAt();
        }                
    }    

    private void selectRowAt() {

        Point point = pressEvent.getPoint();
        
        anchorRow = ResultTablePanel.tableOf(owner).rowAtPoint(point);       
       
        // A press below or outside the rows does nothing more.
        if (anchorRow < 0) return;
        
        int viewColumn = ResultTablePanel.tableOf(owner).columnAtPoint(point);
        // The column is converted from view to model index, so the column tests hold after the
        // user reorders columns.
        int col = ResultTablePanel.tableOf(owner).convertColumnIndexToModel(viewColumn);          

        if (col == 0) toggleSelection();
        if (col == 1) handleColumnAction();
    }

    private void toggleSelection() {  
        
        int breakNow = MainWindow.getModeCode();
        
        if ((pressEvent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 
                                           MouseEvent.SHIFT_DOWN_MASK) {

            // The selection state of the last toggled row's object decides the range: if that
            // object is selected, the range is added; otherwise it is removed.
            Object anchor = ResultTablePanel.tableModelOf(owner).getRowObject(lastRow);           
            boolean select = ResultTablePanel.selectionOf(owner).contains(anchor);
            
            if (anchorRow< lastRow) {

                // For example, anchorRow 1 and lastRow 4 visits rows 1, 2 and 3. lastRow itself is
                // left as it is.
                for(int i=anchorRow; i < lastRow; i++) {
                    applyRangeSelection(
                        select, 
                        ResultTablePanel.tableModelOf(owner).getRowObject(i));
                    if (breakNow != 0) break;    
                }    
            }             

            if (breakNow == 0 && (lastRow < anchorRow)) {

                // For example, lastRow 2 and anchorRow 5 visits rows 5, 4 and 3.
                for(int i=anchorRow; i > lastRow; i--) {
                    applyRangeSelection(
                        select, 
                        ResultTablePanel.tableModelOf(owner).getRowObject(i));
                    if (breakNow != 0) return;    
                }    
            }
            
            if (breakNow == 0) {
                ResultTablePanel.ownerOf(owner).refresh();
                // The range path returns before lastRow is updated, so repeated shift presses all
                // extend from the same earlier row.
                return;
            }
        }               

        // A plain press, or a shift press with a nonzero mode code, toggles the clicked row's
        // object.
        Object stat = ResultTablePanel.tableModelOf(owner).getRowObject(anchorRow);

        if (!ResultTablePanel.selectionOf(owner).contains(stat)) {
            ResultTablePanel.selectionOf(owner)
                .add(             
                    stat);
        }
        else {
            ResultTablePanel.selectionOf(owner).remove(stat);

            if (breakNow != 0) {
                ResultTablePanel.selectionOf(owner).add(stat);
            }
        }
            
        // This records the row as the start point for the next shift press.
        lastRow = anchorRow;  

        ResultTablePanel.ownerOf(owner).refresh();
    }        
       
    private void applyRangeSelection(boolean select, Object itm) {
        
        int breakNow = MainWindow.getModeCode();        
        
        // With a mode code of 0, a true select adds the object and any other value removes it.
        if (select) {
            ResultTablePanel.selectionOf(owner).add(itm);
            if (breakNow == 0) return;               
        }

        ResultTablePanel.selectionOf(owner).remove(itm);
    }

    private void handleColumnAction() {             

        // Refresh runs only when the side table reports that it handled the click.
        if (ResultTablePanel.sideTableOf(owner).handleRowClick( 
                pressEvent,
                ResultTablePanel.tableOf(owner),
                anchorRow)) 
        {              
            ResultTablePanel.ownerOf(owner).refresh();
        }                                  
    }    
}
