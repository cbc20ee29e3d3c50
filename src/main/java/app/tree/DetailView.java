package app.tree;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The details of a tree table (see TreeTablePanel.setShowGrid): a line for each item of the rows selected in the
 * tree, or of all rows as a datasheet, with its key, label, rating under the record and comment, apart by tabs.
 */
class DetailView {
    private final TreeRowCollapser tree;
    private final GridModel2 model;
    /**
     * One text area is kept and reused, and each show replaces its text.
     */
    private final JTextArea text = new JTextArea(20, 80);

    DetailView(Workspace context, TreeRowCollapser tree, GridModel2 model) {
        this.tree = tree;
        this.model = model;
        text.setEditable(false);
    }

    void show(boolean datasheet, NodeVisitor filter, Record record) {
        StringBuilder lines = new StringBuilder();
        for (int row = 0; row < model.getRowCount(); row++) {
            Object ref = model.rowObjectAt(row);
            // Rows whose object is not a TreeItem2 are always skipped. Unselected rows are skipped
            // only when the view is not a datasheet.
            if (!(ref instanceof TreeItem2) || !datasheet && !tree.isRowSelected(row)) {
                continue;
            }
            TreeItem2 item = (TreeItem2) ref;
            // With no record the rating is empty, but its tab stays so the columns line up.
            lines.append(item.getKey()).append('\t').append(item.getLabel()).append('\t')
                    .append(record == null ? "" : filter.resultFor(item, record)).append('\t')
                    .append(filter.describe(item)).append('\n');
        }
        text.setText(lines.toString());
        // With no record the dialog has no title.
        JOptionPane.showMessageDialog(tree, new JScrollPane(text), record == null ? null : record.getTitle(),
                JOptionPane.PLAIN_MESSAGE);
    }
}
