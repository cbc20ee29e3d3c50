/*
 * Fans each output request out to up to three sinks taken from an ActionContext at construction: a
 * printer and two row-based writers. Any sink that is null is skipped. The printer gets its own
 * method for each request. The two writers turn the request into cells written with toIdentifier
 * or writeString, often after writeBlank padding and followed by endRow.
 */
package app.tree;

import java.util.List;

class MultiSink {
    /**
     * Each sink is read once in the constructor and never reassigned, so a null sink stays skipped
     * for the object's lifetime.
     */
    private final ReportPrinter primary;
    private final CsvWriter secondary;
    private final ReportWriter6 tertiary;

    public MultiSink(ActionContext context) {
        this.primary = context.getPrinter();
        this.secondary = context.getCsvWriter();
        this.tertiary = context.getReportWriter();
    }

    public void startSection() {
        if (primary != null) { primary.printRule(); }
    }

    public void setIndent(int level) {
        if (primary != null) { primary.printItems(level); }
    }

    public void writeText(String message) {
        if (primary != null) { primary.printWarning(message); }
        if (secondary != null) { secondary.toIdentifier(message); }
        if (tertiary != null) { tertiary.writeString(message); }
    }

    /**
     * For each writer that is present, every node goes through writeNode, which writes to all
     * present sinks, and finishAll runs once after that loop.
     */
    public void writeAll(List<TreeNode4> nodes) {
        if (primary != null) { primary.printTree(nodes); }
        if (secondary != null) { for(TreeNode4 node:nodes) writeNode(node); finishAll(); }
        if (tertiary != null) { for(TreeNode4 node:nodes) writeNode(node); finishAll(); }
    }

    /**
     * A node with null children is written as its own label. Otherwise its children's labels are
     * joined with no separator, so children "a" and "b" give "ab", and an empty child list gives
     * "".
     */
    public void writeNode(TreeNode4 node) {
        if (primary != null) { primary.printNode(node); }
        if (secondary != null) {
            if (node.getChildren() == null) { secondary.toIdentifier(node.getLabel()); }
            else {
                String result = "";
                for(TreeNode4 child:node.getChildren()) { result += child.getLabel(); }
                secondary.toIdentifier(result);
            }
        }
        if (tertiary != null) {
            if (node.getChildren() == null) { tertiary.writeString(node.getLabel()); }
            else {
                String result = "";
                for(TreeNode4 child:node.getChildren()) { result += child.getLabel(); }
                tertiary.writeString(result);
            }
        }
    }

    public void finishAll() {
        if (primary != null) { primary.printFooter(); }
        if (secondary != null) { secondary.endRow(); }
        if (tertiary != null) { tertiary.endRow(); }
    }

    public void closeSection() {
        if (primary != null) { primary.printBlankLine(); }
    }

    public void flushAll() {
        if (primary != null) { primary.printLine(); }
        if (secondary != null) { secondary.endRow(); }
        if (tertiary != null) { tertiary.endRow(); }
    }

    public void writeHeader(String name) {
        if (primary != null) { primary.printHeader(name); }
        // toIdentifier and writeString return an object whose endRow is called at once, closing
        // the row after the single name cell.
        if (secondary != null) { secondary.toIdentifier(name).endRow(); }
        if (tertiary != null) { tertiary.writeString(name).endRow(); }
    }

    public void writeFooter(String message) {
        if (primary != null) { primary.printNote(message); }
        if (secondary != null) { secondary.toIdentifier(message).endRow(); }
        if (tertiary != null) { tertiary.writeString(message).endRow(); }
    }

    /**
     * The loop compares an int counter with the double count, so the number of blanks is count
     * rounded up. For example, 2.5 yields three blank cells (i = 0, 1, 2), and zero or a negative
     * count yields none.
     */
    public void writeRepeated(double count, String value) {
        if (primary != null) { primary.printScaled(count, value); }
        if (secondary != null) { for (int i = 0; i < count; i++) { secondary.writeBlank(); } secondary.toIdentifier(value); secondary.endRow(); }
        if (tertiary != null) { for (int i = 0; i < count; i++) { tertiary.writeBlank(); } tertiary.writeString(value); tertiary.endRow(); }
    }

    void resetOutput() {
        if (primary != null) { primary.startSection(); }
    }

    public void endBlock() {
        if (primary != null) { primary.endSection(); }
    }

    public void writeCounted(int count, String value) {
        if (primary != null) { primary.printIndexed(count, value); }
        if (secondary != null) { for (int i = 0; i < count; i++) { secondary.writeBlank(); } secondary.toIdentifier(value); secondary.endRow(); }
        if (tertiary != null) { for (int i = 0; i < count; i++) { tertiary.writeBlank(); } tertiary.writeString(value); tertiary.endRow(); }
    }

    /**
     * The writers pad with before + after blanks and do not use separator. Before 2 and after 1
     * give three blank cells, then the value.
     */
    public void writeRange(int before, int after, String separator, String value) {
        if (primary != null) { primary.printRow(before, after, separator, value); }
        if (secondary != null) { for (int i = 0; i < before + after; i++) { secondary.writeBlank(); } secondary.toIdentifier(value); secondary.endRow(); }
        if (tertiary != null) { for (int i = 0; i < before + after; i++) { tertiary.writeBlank(); } tertiary.writeString(value); tertiary.endRow(); }
    }

    /**
     * Each entry of governors becomes one cell, and the row is ended once after all of them.
     * dualChannel reaches only the printer.
     */
    public void writeEach(DualChannel dualChannel, List<String> governors) {
        if (primary != null) { primary.printTable(dualChannel, governors); }
        if (secondary != null) { for(String governor:governors) { secondary.toIdentifier(governor); } secondary.endRow(); }
        if (tertiary != null) { for(String governor:governors) { tertiary.writeString(governor); } tertiary.endRow(); }
    }

    /**
     * Only the printer and secondary are used here. When secondary reports isQuoting, the value
     * goes through writeRaw instead of toIdentifier.
     */
    public void writeOptional(String value) {
        if (primary != null) { primary.printText(value); }
        if (secondary != null) {
            if (secondary.isQuoting()) secondary.writeRaw(value); else secondary.toIdentifier(value);
        }
    }

    void writeDirect(String text) {
        if (primary != null) { primary.printLabel(text); }
        if (secondary != null) { writeOptional(text); }
        if (tertiary != null) { writeOptional(text); }
    }

    /**
     * Pairs with finalizeAll, which calls endQuote on the same writers. Call this first so each
     * beginQuote has a matching endQuote.
     */
    void closeAll() {
        if (primary != null) { primary.printPrefix(); }
        if (secondary != null) { secondary.beginQuote(); }
        if (tertiary != null) { tertiary.beginQuote(); }
    }

    void finalizeAll() {
        if (primary != null) { primary.printSeparator(); }
        if (secondary != null) { secondary.endQuote(); }
        if (tertiary != null) { tertiary.endQuote(); }
    }
}
