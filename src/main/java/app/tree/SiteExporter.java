/*
 * Writes the pool to strings.txt and each table to its own numbered file in the given directory,
 * all as UTF-8 with one line per value or row.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Writes the content of a bundle: its strings, one a line, and each table, a row a line with tabs between the cells. */
public final class SiteExporter {

    private SiteExporter() {
    }

    public static void export(File dir, ArchiveBundle bundle) throws IOException {
        // try-with-resources closes each file even when writing fails; an IOException from opening
        // goes to the caller.
        try (PrintWriter out = new PrintWriter(new File(dir, "strings.txt"), StandardCharsets.UTF_8)) {
            for (String value : bundle.getPool().getValues()) {
                out.println(value);
            }
        }
        int number = 0;
        for (SymbolTable table : bundle.getTables()) {
            // The pre-increment numbers the files from 1: the first table goes to table1.txt, the
            // second to table2.txt.
            try (PrintWriter out = new PrintWriter(new File(dir, "table" + ++number + ".txt"), StandardCharsets.UTF_8)) {
                for (Iterator<ArgumentList> rows = table.rowIterator(); rows.hasNext(); ) {
                    ArgumentList row = rows.next();
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < row.size(); i++) {
                        // A null cell becomes empty text, so the row keeps its column count: cells
                        // a, null, c give a, tab, tab, c.
                        line.append(i > 0 ? "\t" : "").append(row.get(i) == null ? "" : row.getText(i));
                    }
                    out.println(line);
                }
            }
        }
    }
}
