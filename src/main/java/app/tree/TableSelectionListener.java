/*
 * Handles left-button presses on a TablePanel's table. A press in model column 0 toggles that
 * row's object in the panel's selection set, and a shift-press applies the anchor row's state to
 * the rows between. A press in column 1 goes to the panel's style handler. Each change calls
 * notifyChanged on the panel's owner, and anchorRow remembers the last plain column-0 press as the
 * start of later shift ranges.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableSelectionListener extends MouseAdapter {

    final TablePanel panel;

    /**
     * Holds -1 until a column-0 press without shift sets it to that row.
     */
    private int anchorRow = -1;

    /**
     * Kept so the helper methods can read the press point and its modifier keys.
     */
    private MouseEvent lastEvent;

    /**
     * JTable.rowAtPoint gives -1 when the press is below the last row, and selectAtPoint stops
     * there.
     */
    private int pressedRow;

    private TableSelectionListener(TablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        this.lastEvent = e;
        // Only BUTTON1 changes selection, but every press still replaces lastEvent.
        if (e.getButton() == MouseEvent.BUTTON1) {
            this.selectAtPoint();
        }
    }

    private void selectAtPoint() {
        Point point = this.lastEvent.getPoint();
        this.pressedRow = TablePanel.getTable(this.panel).rowAtPoint(point);
        if (this.pressedRow < 0) {
            return;
        }
        int colIdx = TablePanel.getTable(this.panel).columnAtPoint(point);
        // Converting the view column to the model column keeps the handlers tied to the data
        // column even if columns are reordered.
        int colModel = TablePanel.getTable(this.panel).convertColumnIndexToModel(colIdx);
        if (colModel == 0) {
            this.toggleRange();
        }
        if (colModel == 1) {
            this.handleColumnClick();
        }
    }

    private void toggleRange() {
        int m = MainWindow.getModeCode();
        if ((this.lastEvent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            Object anchor = TablePanel.getTableModel(this.panel).getUserObjectAt(this.anchorRow);
            // Rows in the range copy the anchor's state: if the anchor at row 2 is selected, a
            // shift-press on row 5 adds rows 5, 4 and 3.
            boolean flag = TablePanel.getSelection(this.panel).contains(anchor);
            label0:
            {
                // Both walks stop short of the anchor row, so the anchor itself is never changed,
                // and a shift-press on the anchor row changes nothing.
                if (this.pressedRow < this.anchorRow) {
                    int i = this.pressedRow;
                    do {
                        if (i >= this.anchorRow) {
                            break;
                        }
                        Object item = TablePanel.getTableModel(this.panel).getUserObjectAt(i);
                        this.applySelection(flag, item);
                        ++i;
                        if (m != 0) {
                            break label0;
                        }
                    } while (m == 0);
                }
                if (this.anchorRow < this.pressedRow) {
                    int i = this.pressedRow;
                    do {
                        if (i <= this.anchorRow) {
                            break;
                        }
                        Object item = TablePanel.getTableModel(this.panel).getUserObjectAt(i);
                        this.applySelection(flag, item);
                        --i;
                        if (m != 0) {
                            return;
                        }
                    } while (m == 0);
                }
            }
            // The shift path returns without moving anchorRow, so repeated shift-presses all
            // extend from the same anchor.
            if (m == 0) {
                TablePanel.getOwner(this.panel).notifyChanged();
                return;
            }
        }
        Object target = TablePanel.getTableModel(this.panel).getUserObjectAt(this.pressedRow);
        // A plain press toggles the pressed row's object in or out of the selection set.
        if (TablePanel.getSelection(this.panel).contains(target)) {
            TablePanel.getSelection(this.panel).remove(target);
            if (m != 0) {
                TablePanel.getSelection(this.panel).add(target);
            }
        } else {
            TablePanel.getSelection(this.panel).add(target);
        }
        // Moving the anchor here makes this row the start of the next shift range.
        this.anchorRow = this.pressedRow;
        TablePanel.getOwner(this.panel).notifyChanged();
    }

    /**
     * Adds the item when toggle is true and removes it when false; with mode code 0 the add
     * returns before the removal line.
     */
    private void applySelection(boolean toggle, Object item) {
        int m = MainWindow.getModeCode();
        if (toggle) {
            TablePanel.getSelection(this.panel).add(item);
            if (m == 0) {
                return;
            }
        }
        TablePanel.getSelection(this.panel).remove(item);
    }

    private void handleColumnClick() {
        // The owner is notified only when the style's handleRowClick reports true.
        if (TablePanel.getStyle(this.panel).handleRowClick(this.lastEvent, TablePanel.getTable(this.panel), this.pressedRow)) {
            TablePanel.getOwner(this.panel).notifyChanged();
        }
    }

    /*synthetic*/ TableSelectionListener(TablePanel panel, SelectionTracker tracker) {
        // Ignores the tracker and delegates to the private one-argument constructor.
        this(panel);
    }

}
