package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse adapter that implements click and shift-click range selection of rows.
 */
class RowSelectionHandler extends MouseAdapter {

  private MouseEvent event;
  private int row;

  private int anchorRow = -1;

  private RowSelectionHandler(MarkModel owner) {
    this.owner = owner;
  }

  /**
   * Handles mouse press on the selection column.
   */
  @Override
  public void mousePressed(MouseEvent event) {
    this.event = event;
    Point point = event.getPoint();
    row = MarkModel.getTable(owner).rowAtPoint(point);
    if (row < 0)
      return;
    int column = MarkModel.getTable(owner).columnAtPoint(point);
    int modelcolumn = MarkModel.getTable(owner).convertColumnIndexToModel(column);
    if (modelcolumn == 0)
      updateSelection();
  }

  /**
   * Updates selection and anchor per modifier rules for the current row.
   */
  private void updateSelection() {
    boolean reverse = CandidateSolver.isChecked();

    // Shift-click: apply the anchor row's state to the rows up to the clicked one
    if ((event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 64) {
      boolean toBe = MarkModel.getTableModel(owner).isSelected(anchorRow);
      if (row < anchorRow) {
        for (int i = row; i < anchorRow; ++i) {
          setRowSelected(i, toBe);
          if (!reverse)
            continue;
          break;
        }
      }
      if (anchorRow < row) {
        for (int i = row; i > anchorRow; --i) {
          setRowSelected(i, toBe);
          if (!reverse)
            continue;
          return;
        }
      }
      // move the anchor to the clicked row
      if (reverse) {
        MarkModel.getTableModel(owner).toggleSelected(row);
        anchorRow = row;
      }
    } else {
      MarkModel.getTableModel(owner).toggleSelected(row);
      anchorRow = row;
    }
    MarkModel.getTableModel(owner).fireTableDataChanged();
  }

  /**
   * Applies selection state to a single row.
   */
  private void setRowSelected(int row, boolean toBe) {
    boolean reverse = CandidateSolver.isChecked();
    if (toBe) {
      MarkModel.getTableModel(owner).setSelected(row, toBe);
      if (!reverse)
        return;
    }
    MarkModel.getTableModel(owner).clearSelected(row);
  }

  final MarkModel owner;

  RowSelectionHandler(MarkModel owner, SpareMarkerA marker) {
    this(owner);
  }
}
