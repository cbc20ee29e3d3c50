/*
 * A tree that also serves as a table cell renderer, so one tree can be drawn row by row inside a
 * table. Its own row selection lives in a BitSet and is mirrored onto both the table and the tree.
 * handleRowClick and selectRow change that set, and applySelection copies it to both widgets. For
 * every cell the renderer returns itself, one row tall. It paints shifted so that only the tree
 * row matching the table row shows.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.BitSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

public class RowSelectionRenderer extends FilterableTree implements TableCellRenderer {
    /**
     * Row indexes here serve as both table rows and tree rows, because applySelection uses the
     * same index for both.
     */
    private BitSet selectedRows = new BitSet();
    /**
     * Table row being rendered, stored by getTableCellRendererComponent just before Swing calls
     * paint.
     */
    private int row;
    private int rowHeight;
    /**
     * -1 until the first click or selectRow; after that it is the row of the latest click, used as
     * the fixed end of Shift ranges.
     */
    private int anchorRow = -1;

    public RowSelectionRenderer(Workspace workspace, DefaultMutableTreeNode root) {
        super(workspace, root);
    }

    /**
     * Returns true only for a click count other than 1, the expansion toggle; single clicks return
     * false. On the paths taken when guard() returns 0, Ctrl toggles one row, Shift selects a
     * range and a plain click selects just the clicked row.
     */
    public boolean handleRowClick(MouseEvent event, JTable table, int clickedRow) {
        int mode = guard();
        if(event.getClickCount() == 1) {
            // Ctrl leaves other rows alone: a selected row is cleared, an unselected one is added.
            if(event.isControlDown()) {
                if(this.selectedRows.get(clickedRow)) {
                    this.selectedRows.clear(clickedRow);
                    if(mode == 0) {
                        this.applySelection(table, this.selectedRows);
                        this.anchorRow = clickedRow;
                        return false;
                    }
                }

                this.selectedRows.set(clickedRow);
                if(mode == 0) {
                    this.applySelection(table, this.selectedRows);
                    this.anchorRow = clickedRow;
                    return false;
                }
            }

            // Shift rebuilds the set from scratch; with no anchor yet only the clicked row is
            // selected.
            if(event.isShiftDown()) {
                this.selectedRows.clear();
                if(this.anchorRow < 0) {
                    this.selectedRows.set(clickedRow);
                    if(mode == 0) {
                        this.applySelection(table, this.selectedRows);
                        this.anchorRow = clickedRow;
                        return false;
                    }
                }

                // flip on a cleared set selects an inclusive range, and since flip's end is
                // exclusive, 1 is added. Example: anchor 2 and click 5 flip bits 2 to 5, selecting
                // rows 2, 3, 4 and 5.
                if(this.anchorRow < clickedRow) {
                    this.selectedRows.flip(this.anchorRow, clickedRow + 1);
                    if(mode == 0) {
                        this.applySelection(table, this.selectedRows);
                        this.anchorRow = clickedRow;
                        return false;
                    }
                }

                // Click at or above the anchor: anchor 6 and click 3 flip bits 3 to 6, selecting
                // those four rows.
                this.selectedRows.flip(clickedRow, this.anchorRow + 1);
                if(mode != 0) {
                    this.selectedRows.clear();
                    this.selectedRows.set(clickedRow);
                }
            } else {
                this.selectedRows.clear();
                this.selectedRows.set(clickedRow);
            }

            this.applySelection(table, this.selectedRows);
            // The anchor moves to the clicked row even after a Shift click, so a second Shift
            // click ranges from the first one's row.
            this.anchorRow = clickedRow;
            return false;
        } else {
            // a double click toggles the row's expansion
            this.selectedRows.clear();
            this.selectedRows.set(clickedRow);
            this.applySelection(table, this.selectedRows);
            // An expanded row is collapsed and a collapsed one is expanded; when guard() returns 0
            // the collapse returns before expandRow is reached.
            if(this.isExpanded(clickedRow)) {
                this.collapseRow(clickedRow);
                if(mode == 0) {
                    return true;
                }
            }

            this.expandRow(clickedRow);
            return true;
        }
    }

    /**
     * Selects exactly one row and makes it the Shift anchor; a negative index makes BitSet.set
     * throw IndexOutOfBoundsException.
     */
    public void selectRow(JTable table, int selected) {
        this.selectedRows.clear();
        this.selectedRows.set(selected);
        this.applySelection(table, this.selectedRows);
        this.anchorRow = selected;
    }

    /**
     * Clears both selections, then adds each set bit as a one-row interval to the table and the
     * tree, in ascending order, and repaints the table.
     */
    private void applySelection(JTable table, BitSet rows) {
        int mode = guard();
        table.clearSelection();
        int flag = mode;
        this.clearSelection();
        int index = -1;

        do {
            // Searching from index + 1 moves past the bit just added; nextSetBit returns -1 after
            // the last set bit, which ends the loop when guard() returned 0.
            index = rows.nextSetBit(index + 1);
            if(index < 0) {
                if(flag != 0) {
                    continue;
                }

                if(flag == 0) {
                    break;
                }
            }

            table.addRowSelectionInterval(index, index);
            this.addSelectionRow(index);
        } while(flag == 0);

        table.repaint();
    }

    @Override
    public void setRowHeight(int rowHeight) {
        // Kept here because setBounds and paint need the row height to size and shift the one-row
        // view.
        this.rowHeight = rowHeight;
        super.setRowHeight(rowHeight);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The requested y and height are replaced, so the renderer is always one row tall at y 0
        // whatever cell size the table gives.
        super.setBounds(x, 0, width, this.rowHeight);
    }

    @Override
    public void paint(Graphics graphics) {
        // Alternating background: row & 1 picks entry 0 for even rows and entry 1 for odd rows, so
        // rowColors needs at least two entries.
        graphics.setColor(TextUtil.rowColors[this.row & 1]);
        Rectangle bounds = this.getBounds();
        graphics.fillRect(0, 0, bounds.width, bounds.height);
        // Shifts drawing up by row times rowHeight, so the tree row for this table row falls
        // inside the one-row bounds; row 3 at height 20 shows tree y 60 to 80.
        graphics.translate(0, -this.row * this.rowHeight);
        super.paint(graphics);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Only the row is kept; value, selection and focus are not used, because the tree draws
        // its own content and applySelection keeps its selection.
        this.row = row;
        return this;
    }
}
