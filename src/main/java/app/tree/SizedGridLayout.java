package app.tree;

import info.clearthought.layout.TableLayout;

/**
 * The grid of a ParameterPanel: a table layout of label and field columns that grows by a row for each question
 * the panel asks.
 */
class SizedGridLayout extends TableLayout {

    SizedGridLayout(double[] columns, double[] rows) {
        super(columns, rows);
    }

    /** The number of rows the grid has now. */
    int getRowCount() {
        // TableLayout counts both the rows given at construction and those inserted since.
        return getNumRow();
    }
}
