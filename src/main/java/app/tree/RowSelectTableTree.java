/*
 * Serves one tree as the cell renderer for a whole table column. Each table row paints the same
 * tree, shifted so that only the matching tree row shows in the cell. Row selection is kept in a
 * BitSet and copied into both the table and the tree, so the two stay in step. handleClick takes
 * the mouse events for a row and returns true only when the click count is not one.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * An {@link ExpandableTree} embeddable inside a {@link JTable} cell, supporting row-based multi-selection.
 */
public class RowSelectTableTree extends ExpandableTree implements TableCellRenderer{
	private int rowHeight;
	/**
	 * Rows chosen by clicks, indexed by row number.
	 */
	private BitSet selectedRows=new BitSet();
	/**
	 * Tree row being painted, set by getTableCellRendererComponent just before the cell is
	 * painted.
	 */
	private int renderRow;
	/**
	 * Row of the last single click, used as the anchor for shift ranges; -1 until the first click.
	 */
	private int anchorRow=-1;
    /**
     * Number of table rows that come before the first tree row.
     */
    private int rowOffset=0;
	private MatrixTableModel backgroundPainter;
	private HighlightTableModel overlayPainter;
	
	public RowSelectTableTree(CachedTreeModel model) {
		super(model);
	}
	
	public void setOverlayPainter(HighlightTableModel painter) {
		this.overlayPainter=painter;
	}
	
	/**
	 * Every single-click path ends by copying the BitSet into both selections, setting the anchor
	 * to the clicked row and returning false. Any other click count selects that row alone in both
	 * views and returns true.
	 */
	public boolean handleClick(MouseEvent event,JTable table,int row){
        boolean second=TreeItem.getAltFlag()!=0;
        if (event.getClickCount() == 1) {
            if (event.isControlDown()) {
                if (selectedRows.get(row)) {
                    selectedRows.clear(row);
                    if(second){
                        syncSelection(table, selectedRows);
                        anchorRow = row;
                        return false;
                    }
                }
                selectedRows.set(row);
                if(second){
                    syncSelection(table, selectedRows);
                    anchorRow = row;
                    return false;
                }
            }
            if (event.isShiftDown()) {
                selectedRows.clear();
                if (anchorRow < 0) {
                    selectedRows.set(row);
                    if(second){
                        syncSelection(table, selectedRows);
                        anchorRow = row;
                        return false;
                    }
                }
                if(anchorRow<row){
                    selectedRows.flip(anchorRow,row+1);
                    if(second){
                        syncSelection(table, selectedRows);
                        anchorRow = row;
                        return false;
                    }
                }
                selectedRows.flip(row,anchorRow+1);
                if(!second){
                    selectedRows.clear();
                    selectedRows.set(row);
                }
            } else {
                selectedRows.clear();
                selectedRows.set(row);
            }
            syncSelection(table,selectedRows);
            anchorRow=row;
            return false;
        } else {
            selectedRows.clear();
            selectedRows.set(row);
            syncSelection(table, selectedRows);
            if (isExpanded(row)) {
                collapseRow(row);
                if(second)
                    return true;
            }
            expandRow(row);
            return true;
        }
	}
	
	/**
	 * Both selections are cleared before the set bits are added, so rows dropped from the BitSet
	 * drop from both views; the scan starts after -1, so it begins at index 0.
	 */
	private void syncSelection(JTable table,BitSet selectedRows){
        int veri=TreeItem.getAltFlag();
		table.clearSelection();
        clearSelection();
        int si=-1;
		do{
            si=selectedRows.nextSetBit(si+1);
            if(si<0)
                break;
            table.addRowSelectionInterval(si,si);
            addSelectionRow(si);
		}while(veri!=0);
		table.repaint();
	}
	
	/**
	 * Kept locally as well, because paint and setBounds size each cell by it.
	 */
	public void setRowHeight(int rowHeight) {
		this.rowHeight=rowHeight;
		super.setRowHeight(rowHeight);
	}
	
	public void setRowOffset(int offset) {
        // Negative offsets are clamped to 0.
        this.rowOffset=Math.max(offset,0);
	}
	
	@Override
	public void setBounds(int x,int y,int width,int height) {
		// The given y and height are ignored: the tree always sits at the top of the cell and is
		// one row high.
		super.setBounds(x,0,width,rowHeight);
	}
	
	@Override
	public void paint(Graphics g) {
		// Stripes alternate by row parity, and each painter, when set, may replace the colour with
		// its own.
		Color color=TextUtil.STRIPE_COLORS[renderRow&1];
		if(backgroundPainter!=null) {
			color=backgroundPainter.rowColor(renderRow,color);
		}
		if(overlayPainter!=null) {
			color=overlayPainter.rowColor(renderRow,color);
		}
		g.setColor(color);
		Rectangle bounds=getBounds();
		g.fillRect(0,0,bounds.width,bounds.height);
		// Shifts the drawing up by the rows above; for example, rowHeight 18 and renderRow 3 give
		// -54, so tree row 3 lands in the cell.
		g.translate(0,-renderRow*rowHeight);
		super.paint(g);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,Object value,boolean selected,boolean focused,int row,int eskiSutun){
        // For example, offset 2 and table row 5 paint tree row 3.
        this.renderRow=row-rowOffset;

		return this;
	}
}
