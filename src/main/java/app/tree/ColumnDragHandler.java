/*
 * Reacts to a mouse press on the project table by opening a selection dialog for the pressed
 * column, passing itself as the callback; onResult then moves that stored column and repacks the
 * frame.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnDragHandler
extends MouseAdapter
implements Callback {
  final ProjectFrame controller;
  private ValueList draggedColumn;

  private ColumnDragHandler(ProjectFrame controller) {
    this.controller = controller;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    Point p = e.getPoint();
    int column = ProjectFrame.getTable(this.controller).columnAtPoint(p);
    // The view index is converted to the model index first, so presses on model columns 0 and 1
    // open nothing even after reordering.
    if (ProjectFrame.getTable(this.controller).convertColumnIndexToModel(column) < 2) {
      return;
    }
    this.draggedColumn = ProjectFrame.getTableModel(this.controller).getColumnModel();
    new SelectionFrame(ProjectFrame.getFrame(this.controller), ProjectFrame.getProject(this.controller), this.draggedColumn, this, ProjectFrame.getTitle(this.controller));
  }

  @Override
  public void onResult(int cause) {
    // Any cause other than 0 leaves the table unchanged.
    if (cause == 0) {
      ProjectFrame.getTableModel(this.controller).moveColumn(this.draggedColumn);
      this.controller.repack();
    }
  }

  ColumnDragHandler(ProjectFrame projectFrame, PlaceholderMarker placeholderMarker) {
    this(projectFrame);
  }
}
