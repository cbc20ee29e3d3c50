package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Writes indented lists of lines in sections, each section headed by an underlined title. */
public class ListWriter {
    /** The file of a saved bundle that lists its tables. */
    static final String LIST_FILE = "tables.lst";

    private final PrintWriter out;
    /**
     * The number of open sections. Lines outside any section and lines in the first section are
     * not indented.
     */
    private int depth;

    public ListWriter(Writer out) {
        this.out = new PrintWriter(out);
    }

    public void startSection() {
        depth++;
    }

    public void endSection() {
        // An extra call to endSection leaves the depth at zero instead of letting it go negative.
        if (depth > 0) {
            depth--;
        }
        // Each section ends with a blank line, and the output is flushed.
        out.println();
        out.flush();
    }

    public void printHeader(String title) {
        String text = String.valueOf(title);
        printLine(text);
        // The underline is as long as the title: "Tables" gets six dashes. A null title prints as
        // "null".
        printLine("-".repeat(text.length()));
    }

    public void printLine(String line) {
        // Two spaces for each level past the first: at depth 3 a line is indented by four spaces.
        out.println("  ".repeat(Math.max(0, depth - 1)) + line);
    }

    /** Lists the tables of a bundle, one name a line, in the bundle's folder. */
    public static void write(File dir, List<?> tables) throws IOException {
        // Written as UTF-8. The file is created where missing and otherwise overwritten.
        try (Writer file = java.nio.file.Files.newBufferedWriter(new File(dir, LIST_FILE).toPath(), StandardCharsets.UTF_8)) {
            ListWriter writer = new ListWriter(file);
            for (Object table : tables) {
                writer.printLine(String.valueOf(table));
            }
            writer.out.flush();
        }
    }
}
