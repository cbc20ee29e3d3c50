package app.tree;

import java.util.Map;

/** Writes a group of a module's attributes as a table of contents: under the group's name, a row for each entry. */
class ContentsCommand {
    /** The width of an entry's name, in centimetres. */
    private static final double NAME_WIDTH = 4.0;

    private ContentsCommand() {
    }

    static void writeContents(ActionContext context, String title, Map<?, ?> table) {
        ReportPrinter printer = context.getWriter();
        // Without a writer or entries, nothing is printed, not even the header.
        if (printer == null || table == null || table.isEmpty()) {
            return;
        }
        printer.printHeader(title);
        printer.startSection();
        for (Map.Entry<?, ?> entry : table.entrySet()) {
            // String.valueOf prints a null key or value as "null"; rows follow the map's iteration
            // order.
            printer.printRow(NAME_WIDTH, 1, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        printer.endSection();
    }
}
