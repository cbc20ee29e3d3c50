package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a command's element (see TreeReportBuilder): a cell for each line of its text that is not blank.
 */
class ParagraphListBuilder {
    private final ActionContext context;

    ParagraphListBuilder(ActionContext context) {
        this.context = context;
    }

    List<TreeNode4> build() {
        List<TreeNode4> cells = new ArrayList<>();
        for (String line : context.getAttributes().getText().split("\\R")) {
            if (!line.trim().isEmpty()) {
                cells.add(new TreeNode4(TextStyle.plain, line.trim()));
            }
        }
        return cells;
    }
}
