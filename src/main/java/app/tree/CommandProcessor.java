package app.tree;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the exporters that fill a template (see {@link ColorSchemeExporter}, {@link ReportExporter3}): the
 * session, the file written, the template read, and the variables of the run (the session's options and those
 * handed to the export). The commands of the template run in an {@link ActionContext}; the exporters write the text
 * and the lists of the session's filters, pages, levels and fees in their own format.
 */
abstract class CommandProcessor {
    final Workspace session;
    final File outputDir;
    final File dataDir;
    /**
     * Keeps the variables in the order they were put in.
     */
    final Map<String, String> variables = new LinkedHashMap<>();

    CommandProcessor(Workspace session, File outputDir, File dataDir) {
        this.session = session;
        this.outputDir = outputDir;
        this.dataDir = dataDir;
    }

    abstract void writeText(String text);

    abstract void writeLine(String text);

    abstract void startBlock();

    /** Writes the session's filters. */
    abstract void endBlock();

    /** Writes the session's pages. */
    abstract void newPage();

    /** Writes the levels of maturity. */
    abstract void newSection();

    /** Writes the levels of the fees. */
    abstract void flush();

    /** Runs the content of a template: its text is written, and each of its commands is applied. */
    void processAttributes(ActionContext context, Attributes content) {
        // Children are handled in document order, so written text and the output of commands
        // interleave as in the template. Children that are neither commands nor text are skipped.
        for (Node2 child = content.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Attributes) {
                applyAttributes(context, (Attributes) child);
            } else if (child.isTextNode()) {
                writeText(child.getText());
            }
        }
    }

    /**
     * Applies one command of a template. The names of the commands that a template may give are not known here, so
     * each command is reported as one that can't be run, as the command handlers report the names they don't know.
     */
    void applyAttributes(ActionContext context, Attributes command) {
        // Every command is logged at ERROR level; none has any other effect.
        LogConsole.logValue(LogLevel.ERROR, command);
    }
}
