package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a command's element (see TreeReportBuilder): a cell for each line of its text that is not blank;
 * as a chart's or an index's list (ReferenceTag), the tree items that the command names (ActionContext's nodes).
 */
class ParagraphListBuilder extends ReferenceTag {

    ParagraphListBuilder(ActionContext context) {
        super(context);
    }

    List<TreeNode4> build() {
        List<TreeNode4> cells = new ArrayList<>();
        // \R splits on any line break. Blank lines give no cell, and each cell holds its line
        // trimmed.
        for (String line : context.getAttributes().getText().split("\\R")) {
            if (!line.trim().isEmpty()) {
                cells.add(new TreeNode4(TextStyle.plain, line.trim()));
            }
        }
        return cells;
    }

    int getKind() {
        return 4;
    }

    String describe() {
        return getTitle();
    }

    /**
     * This is a raw list whose items are TreeItem2, the type formatItem casts each value to.
     */
    List getChildren() {
        return context.listNamed(ActionContext.NODES, TreeItem2.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.formatNode(context.getItemTemplate(), (TreeItem2) value);
    }
}
