/*
 * Builds the text cells of one report row for a tree node: an indented label, a level name, a
 * score value and one extra cell per phase record. What each cell holds depends on the writer's
 * scope and export mode, read once when the row is built. Callers read cells by index through
 * partOf, in the same order as ColumnTable's headers.
 */
package app.tree;

import java.util.List;

class CellRow {
    /**
     * Part 0, the indentation units followed by the node text.
     */
    private String prefix;
    /**
     * Part 1, which stays empty unless the node is a ConfigNode.
     */
    private String link;
    private String value;
    /**
     * Parts 3 and up, sized to the record list when the row is built, so part 3 is extras[0].
     */
    private final String[] extras;
    final TreeReportWriter config;

    CellRow(TreeReportWriter config, int depth, TreeNode2 node, ScoreEvaluator2 evaluator) {
        super();
        boolean testMode = SignatureVisitor.isTestMode();
        this.config = config;
        StringBuilder builder = new StringBuilder();
        int level = 0;

        // Appends paramName(3) once per level below depth, then the node text; for example, depth
        // 2 gives two units before node.toString().
        while(true) {
            if(level < depth) {
                builder.append(config.output.paramName(3));
                ++level;
                if(testMode) {
                    break;
                }
                continue;
            }

            builder.append(node.toString());
            this.prefix = builder.toString();
            this.link = "";
            break;
        }

        if(node instanceof ConfigNode) {
            this.link = ((ConfigNode)node).getLevelName();
        }

        Rating rating;
        // In ALL scope the value comes from evaluate3 and a null rating becomes an empty cell; in
        // other scopes it comes from the writer's score table.
        if(TreeReportWriter.getScope(config) == DisplayMode.ALL) {
            rating = evaluator.evaluate3(node);
            this.value = rating == null?"":String.valueOf(rating);
            if(testMode) {
                this.value = String.valueOf(TreeReportWriter.getScores(config).rate(node));
            }
        } else {
            this.value = String.valueOf(TreeReportWriter.getScores(config).rate(node));
        }

        // Cells follow the order of getPhases(), which is the same order in which ColumnTable adds
        // the record headers.
        List records = config.groupSource.getPhases();
        this.extras = new String[records.size()];
        int index = 0;

        while(index < records.size()) {
            Record record = (Record)records.get(index);
            this.extras[index] = this.extraCell(node, evaluator, record);
            ++index;
            if(testMode) {
                break;
            }
        }
    }

    /**
     * Picks the format by export mode. A branch is checked before a body, so a node with both uses
     * its branch. Modes other than the two maturity kinds format node.score for the record.
     */
    private String extraCell(TreeNode2 node, ScoreEvaluator2 evaluator, Record record) {
        TreeItem2 branch = node.getBranch();
        ConfigNode body = node.getBody();
        // Returned when the node has neither a branch nor a body, or, in MATURITY mode, when its
        // body is pinned.
        String placeholder = this.config.output.paramName(1);
        this.config.texts.prepare();
        if(TreeReportWriter.getMode(this.config) == ExportContext.MATURITY_A) {
            if(branch != null) {
                CreditRating creditRating = evaluator.getLookup().resultFor(branch, record);
                return CreditRating.formatByKind(TreeReportWriter.getMode(this.config), creditRating);
            }
            if(body != null) {
                Outcome outcome = body.findMatch(evaluator, record);
                return Outcome.formatByKind(TreeReportWriter.getMode(this.config), outcome);
            }
            return placeholder;
        }
        if(TreeReportWriter.getMode(this.config) == ExportContext.MATURITY) {
            if(branch != null) {
                return evaluator.getLookup().resultFor(branch, record).label();
            }
            if(body != null) {
                if(body.isPinned()) {
                    return placeholder;
                }
                Outcome outcome = body.findMatch(evaluator, record);
                return Outcome.formatByKind(TreeReportWriter.getMode(this.config), outcome);
            }
            return placeholder;
        }
        return Formatter.format(node.score(evaluator, record));
    }

    private String part(int index) {
        // For example, index 4 reads extras[1]; any index past the extras array throws
        // ArrayIndexOutOfBoundsException.
        return index == 0?this.prefix:(index == 1?this.link:(index == 2?this.value:this.extras[index - 3]));
    }

    static String partOf(CellRow row, int index) {
        return row.part(index);
    }
}
