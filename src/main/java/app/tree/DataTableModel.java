package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The table of FrameWindow: a row for each item of the shown element's catalogue; its name, the number of documents
 * that take it in, and for each document whether it takes the item in and how the document's evaluation labels it.
 */
class DataTableModel extends AbstractTableModel {
    /**
     * Column layout: 0 is the name, 1 is the count, then a pair for each document. The pair is its
     * flag at an even offset from layoutSpec and its label at an odd one. With two documents there
     * are 6 columns, and columns 4 and 5 belong to the second document.
     */
    final int textColumn = 0;
    final int numberColumn = 1;
    /** The columns on the left whose width is fitted to their content. */
    final int layoutSpec = 2;

    private final List<Node> rows;
    private final List<NodeGroup> documents = new ArrayList<>();
    private final Map<NodeGroup, ScoreEvaluator2> evaluators;

    DataTableModel(Workspace model, Map<NodeGroup, ScoreEvaluator2> evaluators, Catalog store, Node element) {
        this.evaluators = evaluators;
        // A null catalogue gives a table with no rows.
        this.rows = store == null ? new ArrayList<>() : store.getItems();
        // Documents take the iteration order of the evaluators' keys, which fixes the column
        // order.
        this.documents.addAll(evaluators.keySet());
    }

    CellType typeAt(int column) {
        if (column == textColumn) {
            return CellType.TEXT;
        }
        if (column == numberColumn) {
            return CellType.NUMBER;
        }
        // Only columns from layoutSpec on reach here, so the offset is never negative.
        return (column - layoutSpec) % 2 == 0 ? CellType.FLAG : CellType.LABEL;
    }

    private NodeGroup documentAt(int column) {
        // Column 4 gives document (4 - 2) / 2 = 1. Columns 0 and 1 have no document.
        return column < layoutSpec ? null : documents.get((column - layoutSpec) / 2);
    }

    /** The document whose decisions the column shows; null for the other columns. */
    NodeGroup flagOf(int column) {
        return typeAt(column) == CellType.FLAG ? documentAt(column) : null;
    }

    /** The evaluation whose labels the column shows; null for the other columns. */
    ScoreEvaluator2 typeOf(int column) {
        // The evaluator is looked up by document, and the document came from the map's keys.
        return typeAt(column) == CellType.LABEL ? evaluators.get(documentAt(column)) : null;
    }

    Node getNode(int row) {
        return rows.get(row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return layoutSpec + 2 * documents.size();
    }

    @Override
    public String getColumnName(int column) {
        NodeGroup document = documentAt(column);
        // The name and count columns have an empty header.
        return document == null ? "" : document.getName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return typeAt(column).valueClass;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Node node = rows.get(row);
        switch (typeAt(column)) {
            case TEXT:
                return node.getText();
            case NUMBER:
                int count = 0;
                for (NodeGroup document : documents) {
                    // The count is recomputed on each call by asking every document's default
                    // function.
                    if (document.getDefaultFunction().accepts(node)) {
                        count++;
                    }
                }
                return count;
            case FLAG:
                return flagOf(column).getDefaultFunction().decide(node);
            default:
                ScoreEvaluator2 evaluator = typeOf(column);
                // A document mapped to a null evaluator shows an empty label cell.
                return evaluator == null ? null : evaluator.labelOf(node);
        }
    }
}
