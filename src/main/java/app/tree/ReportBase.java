package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * The base of the program's reports (ProjectPanel, PhasePanel, DetailedReportWriter ...), with the parts that their
 * section writers share. A report is written while it is constructed: it asks its questions (a {@link ParameterPanel}
 * over the parts of the model that it names, see {@link ModelQuery}), asks for the file, writes the document into it
 * and opens the result.
 */
public abstract class ReportBase {

    /** The project that the report is written from. */
    final Workspace workspace;

    /** The project, by the name that the report generator gives it (the tree of its catalogue, its tabs). */
    final Workspace selection;

    /** The report's title: the heading of its document and of its error messages. */
    final String owner;

    /** The report's title, by the name that the panels give it. */
    final String parent;

    /** The project's option fields (its header list) that the report's texts are read with. */
    final SettingsBlock properties;

    /** The project's option fields, by the name that the report writers give them. */
    final SettingsBlock options;

    /** The project's option fields, by the name that the report generator gives them. */
    final SettingsBlock handler;

    /** The report's questions and their answers: the parts of the model that the report covers. */
    ModelQuery model;

    /** The report's questions and their answers, by the name that the panels give them. */
    ModelQuery reportFlags;

    /** The headings of the report's sections. */
    ReportContext context;

    /** The headings of the report's sections, by the name that the report generator gives them. */
    ReportContext session;

    /** The document being written. */
    SignatureVisitor writer;

    /** The document being written, by the name that the panels give it. */
    SignatureVisitor document;

    /** The document being written, by the name that the tree reports give it. */
    SignatureVisitor visitor;

    /** The text of a row's first cell, built up by the reports that indent it. */
    final StringBuilder builder = new StringBuilder();

    /** The text of a row's first cell, by the name that the scenario report gives it. */
    final StringBuilder line = builder;

    /** The style of the value cells of the reports' tables. */
    final Glyph cellStyle = Glyph.TEXT_OTHER;

    /** The project, by the names that the tree report (marker) and the tree report writer (dataSet) give it. */
    final Workspace marker;
    /**
     * Every project alias refers to the same workspace that was passed to the constructor.
     */
    final Workspace dataSet;

    /** The project's option fields, by the name that the tree reports give them. */
    final SettingsBlock settings;

    /** The report's title, by the name that the tree report gives it in its error messages. */
    final String parentComponent;

    /** The report's questions and their answers, by the names that the tree report and its writer give them. */
    ModelQuery nodes;
    ModelQuery groupSource;

    /** The document being written, by the name that the tree report writer gives it. */
    SignatureVisitor output;

    /** The headings of the report's sections, by the name that the tree report writer gives them. */
    ReportContext texts;

    /** The text of a row's first cell, by the name that the tree report gives it. */
    final StringBuilder buffer = builder;

    /**
     * Fixed at construction; items added to the project later do not change it.
     */
    private final boolean cancelled;
    private ParameterPanel panel;
    private File file;

    /** A report with this title on the project; it is cancelled at once when the project has no assets. */
    ReportBase(Workspace workspace, String title) {
        this.workspace = workspace;
        this.selection = workspace;
        this.owner = title;
        this.parent = title;
        this.properties = workspace.getOptions();
        this.options = this.properties;
        this.handler = this.properties;
        this.settings = this.properties;
        this.marker = workspace;
        this.dataSet = workspace;
        this.parentComponent = title;
        // The report is cancelled when the pages hold no items at all.
        this.cancelled = workspace.getPages().getAllItems().isEmpty();
    }

    /** Whether the report is not to be written (its project has nothing to report on). */
    boolean isCancelled() {
        return cancelled;
    }

    /** Whether the report is not to be written, by the name that the plan report and the generator give it. */
    boolean isAborted() {
        return cancelled;
    }

    /** Asks the report's questions; the panel with the answers, or null when the user cancels. */
    ParameterPanel askParameters(EnumSet<ReportOption> asked, GraphicsConfiguration configuration) {
        return askParameters(asked, null, configuration);
    }

    /** Asks the report's questions of a report on a given scenario (null: the panel offers the choice). */
    ParameterPanel askParameters(EnumSet<ReportOption> asked, Catalog scenario, GraphicsConfiguration configuration) {
        // Every call builds a new query and points all of its alias fields at it.
        this.model = new ModelQuery(workspace, asked);
        this.reportFlags = this.model;
        this.nodes = this.model;
        this.groupSource = this.model;
        ParameterPanel answers = new ParameterPanel(workspace, model, scenario);
        if (!showDialog(answers, configuration)) {
            return null;
        }
        // The panel is kept only when the user confirms, so a cancelled ask leaves the earlier
        // panel, or null, in place.
        this.panel = answers;
        return answers;
    }

    /** Whether the report is not to be written, by the name that the tree reports give it. */
    boolean isReady() {
        // Returns the same flag as isCancelled: true means the report is not to be written.
        return cancelled;
    }

    /** Asks the report's questions, by the name that the tree report gives it. */
    ParameterPanel showPanel(EnumSet<ReportOption> asked, GraphicsConfiguration configuration) {
        return askParameters(asked, configuration);
    }

    /** Asks the report's questions, by the name that the report generator gives it. */
    ParameterPanel askOptions(EnumSet<ReportOption> asked, GraphicsConfiguration configuration) {
        return askParameters(asked, configuration);
    }

    /** Shows a report's question in a dialog on the screen given; true when the user takes it (OK). */
    static boolean showDialog(JComponent content, GraphicsConfiguration configuration) {
        int answer = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(configuration), content,
                DialogReporter.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Closing the dialog window counts as cancelling, just like the Cancel button.
        return answer == JOptionPane.OK_OPTION;
    }

    /** Asks for the file to write the report into (an HTML page, or LaTeX when it is named .tex); null: cancelled. */
    PrintWriter openWriter(ParameterPanel answers, GraphicsConfiguration configuration) throws IOException {
        // The suggested file name is the title plus ".html"; with no title it is just ".html".
        String name = (owner == null ? "" : owner) + ".html";
        // The chosen file is kept because createVisitor picks the format from it and showResult
        // opens it.
        this.file = workspace.getSourceHolder().chooseSaveFile(workspace, name, configuration);
        if (file == null) {
            return null;
        }
        // An existing file is overwritten and written as UTF-8; the caller must close the writer.
        return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
    }

    /**
     * Starts the document on the writer: LaTeX for a .tex file, else HTML, with the project, the user and the title
     * in its header and the date and period of the answers in its footer.
     */
    SignatureVisitor createVisitor(ParameterPanel answers, PrintWriter out) {
        // The suffix is matched case-insensitively, so "Report.TEX" is written as LaTeX. With no
        // file chosen the output is HTML.
        boolean latex = file != null && file.getName().toLowerCase().endsWith(".tex");
        SignatureVisitor started = latex ? new LatexWriter(out) : new HtmlReportWriter(out);
        String user = workspace.getPreferencesEditor().getMessage();
        started.visitFormalParam(workspace.getName2(), user, owner);
        started.visitSuperType(answers.getDate(), user, answers.getSelectedPeriod());
        started.visitBase(owner);
        // The section writers below all write through this field, so they may only be called after
        // this method.
        this.writer = started;
        return started;
    }

    /** Starts the document, by the name that the panels give it. */
    SignatureVisitor createDocument(ParameterPanel answers, PrintWriter out) {
        return createVisitor(answers, out);
    }

    /** Starts the document, by the name that the phase value report gives it. */
    SignatureVisitor createWriter(ParameterPanel answers, PrintWriter out) {
        return createVisitor(answers, out);
    }

    /** Starts the document, by the name that the plan report gives it. */
    SignatureVisitor createPrinter(ParameterPanel answers, PrintWriter out) {
        return createVisitor(answers, out);
    }

    /** Starts the document, by the name that the tree report writer gives it. */
    SignatureVisitor createOutput(ParameterPanel answers, PrintWriter out) {
        return createVisitor(answers, out);
    }

    /** Writes the report's title and the project's description, by the name that the tree report gives it. */
    void loadDefaults() {
        writeHeader();
    }

    /** Writes the report's title and the project's description, by the name that the tree report writer gives it. */
    void writeTitle() {
        writeHeader();
    }

    /** Writes the answers that no section shows, by the name that the tree report gives it. */
    void applyDefaults() {
        writeParameters();
    }

    /** Writes the phases that the report covers, by the name that the tree report writer gives it. */
    void writeNotes(int level) {
        writePhases(level);
    }

    /** Opens the written report, by the name that the tree report gives it. */
    void prepare() {
        showResult();
    }

    /** Writes the report's title and the project's description. */
    void writeHeader() {
        // Needs the writer set by createVisitor; an empty description writes nothing beyond the
        // title.
        writer.visitInterface(owner);
        String description = workspace.getDescription();
        if (description != null && description.length() > 0) {
            writer.visitArrayElem(description);
        }
    }

    /** Writes the report's title and the project's description, by the name that the report generator gives it. */
    void beginReport() {
        writeHeader();
    }

    /** Writes the answers that no section shows, by the name that the report generator gives it. */
    void writeIntro() {
        writeParameters();
    }

    /** Writes, under a heading of this level, the phases that the report covers (the generator's name for it). */
    void writeHeading(int level) {
        writePhases(level);
    }

    /** Writes the answers that no section shows: the period and the date of the report. */
    void writeParameters() {
        // Needs the panel from a confirmed askParameters.
        writer.visitArrayElem(panel.getSelectedPeriod());
        writer.visitArrayElem(panel.getDate());
    }

    /** Writes, under a heading of this level (the project's name), the planes that the report covers. */
    void writeSummary(int level) {
        // Needs the model from askParameters.
        writeList(level, workspace.getName2(), model.getPlanes());
    }

    /** Writes, under a heading of this level, the dimensions that the report covers. */
    void writeDimensions(int level) {
        writeList(level, TextUtil.translate("Dimensions"), model.getFilters());
    }

    /** Writes, under a heading of this level, the phases that the report covers. */
    void writePhases(int level) {
        writeList(level, TextUtil.translate("Phases"), model.getPhases());
    }

    private void writeList(int level, String heading, Collection<?> entries) {
        // An empty list writes nothing, not even its heading.
        if (entries.isEmpty()) {
            return;
        }
        writer.visitTypeArg(level, heading);
        writer.visitEnd();
        writer.visitIndex(1);
        for (Object entry : entries) {
            // A null entry is written as the text "null".
            writer.visitText(String.valueOf(entry));
        }
        writer.endItem();
        writer.visitStart();
    }

    /** Opens the written report (the file chosen in {@link #openWriter}) in the browser. */
    void showResult() {
        if (file != null) {
            // Nothing is opened when no file was chosen.
            UrlOpener.open(file.toURI().toString());
        }
    }

    /** Opens the written report, by the name that the report writers give it. */
    void finish() {
        showResult();
    }

    /** Opens the written report, by the name that the report generator gives it. */
    void initialize() {
        showResult();
    }

    /**
     * Writes a group of a node's attributes as a table of two columns, name and value, in the order of the names;
     * entries without a value are left out, and a group without any is not written.
     */
    static void writeMap(SignatureVisitor out, String group, Map<String, Object> entries) {
        // Only a null or empty map skips the group; a map whose values are all empty still writes
        // its heading.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        out.visitWildcard(3, TextUtil.styled(group, TextCase.Sentence));
        out.visitCount(2);
        // The TreeMap copy sorts the entries by name and leaves the caller's map untouched; with
        // natural ordering, a null key throws.
        for (Map.Entry<String, Object> entry : new TreeMap<>(entries).entrySet()) {
            Object value = entry.getValue();
            // Values whose text is empty are skipped, just like null values.
            if (value == null || value.toString().length() == 0) {
                continue;
            }
            out.endBlock();
            out.visitNamed(entry.getKey());
            out.visitOwner(value.toString());
            out.flush();
        }
        out.beginBlock();
    }
}
