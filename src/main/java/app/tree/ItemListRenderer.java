package app.tree;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders each candidate item of a tree table's side list (see TreeTablePanel) with its score in percent. */
class ItemListRenderer extends DefaultListCellRenderer {
    private final CandidateRanker ranker;

    ItemListRenderer(CandidateRanker ranker) {
        this.ranker = ranker;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The default call sets colours, font and text first; only the text is replaced
        // afterwards.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TreeItem2) {
            // Rounded to a whole percent: a score of 42.6 shows as "name (43%)".
            setText(String.format("%s (%d%%)", value, Math.round(ranker.getNormalizedScore((TreeItem2) value))));
        }
        return this;
    }
}
