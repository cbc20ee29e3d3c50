/*
 * Writes a pricing report for a workspace through a report writer chosen in a parameter dialog.
 * Construction does the whole run: it asks for parameters, opens the output, writes every section
 * and finishes, and the output is closed even on failure. The report first gives header,
 * parameter, optional dimension, selection and matrix sections. It then shows each asset against
 * every link, and each link against every asset. Both views read the same PriceTable and print a
 * detail block for each cell that has non-empty text.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;

public class ReportWriter5 extends ReportBase {
    private final PriceTable table;
    private final int precision;
    private final int rowLimit;
    private SelectionWriter sectionWriter;
    private MemberMatrixWriter footerWriter;
    public ReportWriter5(Workspace project, GraphicsConfiguration configuration) {
        super(project, labels[4]);
        precision = project.getPreferencesEditor().getPrecision();
        rowLimit = project.getPreferencesEditor().getRowLimit();
        table = project.getMonitor();
        // Checked before any dialog, so a cancelled base setup shows nothing and opens no output.
        if (isCancelled()) return;
        PrintWriter out = null;
        try {
            try {
                EnumSet options =
                    EnumSet.of(
                        ReportOption.ASK_SOURCES,
                        ReportOption.ASK_PLANES,
                        ReportOption.ASK_ASSETS);
                // Dimensions are asked for only outside the pro display, matching the dimension
                // section that writeAll writes under the same condition.
                if (!Display.isPro()) {
                    options.add(ReportOption.ASK_DIMENSIONS);
                }
                ParameterPanel selection = askParameters(options, configuration);
                // A null from any of these three steps ends construction quietly, with no report
                // written. The finally block still closes the PrintWriter if one was opened.
                if (selection == null) return;
                out = openWriter(selection, configuration);
                if (out == null) return;
                writer = createWriter(selection, out);
                if (writer == null) return;
                context = new ReportContext(project, selection, properties);
                sectionWriter = new SelectionWriter(writer, project, model);
                footerWriter = new MemberMatrixWriter(writer, project, model);
                writeAll();
                finish();
            } catch (Exception e) {
                // Any exception while writing is shown through the dialog reporter instead of
                // propagating out of the constructor.
                DialogReporter.reportError(owner, (Throwable) e);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    public void writeAll() {
        // The table is rebuilt first so that every getPrice, find and combineFees call below reads
        // current data.
        table.rebuild();
        writeHeader();
        writeParameters();
        if (!Display.isPro()) {
            writeDimensions(1);
        }
        sectionWriter.writeSelection(1);
        footerWriter.writeTypeDetails(1);
        footerWriter.writeMatrix(2);
        writeFeatures();
        writeGroups();
        // Runs after the last section so the writer's state is cleared only once all output is
        // done.
        writer.reset();
    }
    private void writeFeatures() {
        writer.visitTypeArg(1, context.format(labels[3]));
        for (ModuleNode section : model.getAssets()) {
            writeSection(section);
        }
    }
    private void writeSection(ModuleNode module) {
        writer.visitTypeArg(2, module.toString());
        // An asset with no table entry for any link gets only its heading, without a table or
        // details.
        if (isEmptyFor(module)) {
            return;
        }
        // The conditional binds looser than the addition, so pro gives 3 cells and otherwise there
        // are 2 plus one per filter. With four filters that is 6, matching the two named headers
        // plus four prefix cells below.
        int cellCount = Display.isPro() ? 3 : 2 + model.getFilters().size();
        writer.visitCount(cellCount);
        writer.endBlock();
        writer.visitNamed(TextUtil.translate(labels[5]));
        writer.visitNamed(Measure.label(rowLimit));
        if (Display.isPro()) {
            writer.visitStateText(cellStyle, TextUtil.translate(labels[0]));
        } else {
            for (var key : model.getFilters()) {
                writer.visitStateText(cellStyle, key.getPrefix());
            }
        }
        writer.flush();
        boolean hasContent = false;
        for (Object item : workspace.getLinks()) {
            // The |= operator always evaluates its right side, so a row is written for every link
            // even after one has already returned true.
            hasContent |= writeCellsFor(module, (ThreatEntry) item);
        }
        writer.beginBlock();
        // Detail blocks are written only if at least one row had non-empty text. writeDetail then
        // skips each link whose cell lacks text.
        if (!hasContent) {
            return;
        }
        for (Object item : workspace.getLinks()) {
            ThreatEntry key = (ThreatEntry) item;
            writeDetail(key.getName(), module, key);
        }
    }
    /**
     * Writes one table row of the link name, the price and either the combined fee label (pro) or
     * one formatted value per filter. It returns true only when the cell carries non-empty text.
     */
    private boolean writeCellsFor(ModuleNode module, ThreatEntry key) {
        if (!hasData(module, key)) {
            return false;
        }
        writer.endBlock();
        writer.visitOwner(key.getName());
        Measure price = table.getPrice(module, key);
        writer.visitStateText(cellStyle, price.format(rowLimit));
        FlagSnapshot cell = table.find(module, key);
        if (Display.isPro()) {
            Adjustment adjustment = table.combineFees(module);
            writer.visitStateText(cellStyle, adjustment.getLabel());
        } else {
            for (var key1 : model.getFilters()) {
                // A missing cell still emits one empty string per filter, so the row keeps the
                // same width as the header.
                if (cell == null) {
                    writer.visitStateText(cellStyle, "");
                } else {
                    Scope2 value = cell.getValue(key1);
                    if (FlagSnapshot.isEmpty(value)) {
                        writer.visitStateText(cellStyle, "");
                    } else {
                        writer.visitStateText(cellStyle, FlagSnapshot.formatValue(value, precision));
                    }
                }
            }
        }
        writer.flush();
        // Rows are written whenever an entry exists, but only text-bearing cells count toward the
        // detail blocks.
        return cell == null ? false : ((cell.getText() == null) ? false : (cell.getText().length() > 0));
    }
    /**
     * The transpose of writeFeatures: one section per link, with one row per asset.
     */
    private void writeGroups() {
        writer.visitTypeArg(1, context.format(labels[2]));
        for (Object item : workspace.getLinks()) {
            writeGroup((ThreatEntry) item);
        }
    }
    private void writeGroup(ThreatEntry key) {
        if (isEmptyGroup(key)) {
            return;
        }
        writer.visitTypeArg(2, key.getName());
        // Same cell count as in writeSection: 3 for pro, otherwise 2 plus the number of filters.
        writer.visitCount(Display.isPro() ? 3 : 2 + model.getFilters().size());
        writer.endBlock();
        writer.visitNamed(TextUtil.translate(labels[6]));
        writer.visitNamed(Measure.label(rowLimit));
        if (Display.isPro()) {
            writer.visitStateText(cellStyle, TextUtil.translate(labels[1]));
        } else {
            for (var key1 : model.getFilters()) {
                writer.visitStateText(cellStyle, key1.getPrefix());
            }
        }
        writer.flush();
        boolean hasContent = false;
        for (ModuleNode member : model.getAssets()) {
            hasContent |= writeCellValues(member, key);
        }
        writer.beginBlock();
        if (hasContent) {
            for (ModuleNode member : model.getAssets()) {
                writeDetail(member.toString(), member, key);
            }
        }
    }
    /**
     * Mirrors writeCellsFor with the asset name as the row label, and uses the same return rule so
     * writeGroup can decide whether to emit details.
     */
    private boolean writeCellValues(ModuleNode module, ThreatEntry key) {
        if (!hasData(module, key)) {
            return false;
        }
        writer.endBlock();
        writer.visitOwner(module.toString());
        Measure price = table.getPrice(module, key);
        writer.visitStateText(cellStyle, price.format(rowLimit));
        FlagSnapshot cell = table.find(module, key);
        if (Display.isPro()) {
            Adjustment adjustment = table.combineFees(module);
            writer.visitStateText(cellStyle, adjustment.getLabel());
        } else {
            for (var key1 : model.getFilters()) {
                if (cell == null) {
                    writer.visitStateText(cellStyle, "");
                } else {
                    Scope2 value = cell.getValue(key1);
                    if (FlagSnapshot.isEmpty(value)) {
                        writer.visitStateText(cellStyle, "");
                    } else {
                        writer.visitStateText(cellStyle, FlagSnapshot.formatValue(value, precision));
                    }
                }
            }
        }
        writer.flush();
        return cell == null ? false : ((cell.getText() == null) ? false : (cell.getText().length() > 0));
    }
    /**
     * True when no link has a table entry for this module. It stops at the first entry found.
     */
    private boolean isEmptyFor(ModuleNode module) {
        for (Object item : workspace.getLinks()) {
            if (hasData(module, (ThreatEntry) item)) {
                return false;
            }
        }
        return true;
    }
    /**
     * True when no asset has a table entry for this link.
     */
    private boolean isEmptyGroup(ThreatEntry key) {
        for (ModuleNode member : model.getAssets()) {
            if (hasData(member, key)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Presence of an entry counts as data, even if its text or values are empty.
     */
    private boolean hasData(ModuleNode module, ThreatEntry key) { return table.find(module, key) != null; }
    /**
     * Emits a level-3 heading and the cell's text as lines, but only when an entry exists and its
     * text is non-null and non-empty.
     */
    private void writeDetail(String text, ModuleNode module, ThreatEntry key) {
        FlagSnapshot cell = table.find(module, key);
        if (cell == null) { return; }
        String detailText = cell.getText();
        if (detailText == null) {
            return;
        }
        int length = detailText.length();
        if (length <= 0) {
            return;
        }
        writer.visitWildcard(3, text);
        SignatureEmitters.emitLines(writer, 1.0, detailText);
    }
    private static final String[] labels;
    // Decodes the obfuscated string table: length-prefixed chunks in two parts with different seeds.
    static {
        // Same two-pass table decoding as in ColumnSet, here with seven slots and this class's own
        // starting chunk lengths and seeds.
        String[] decoded = new String[7];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunk = 4;
        int position = -1;
        int seed = 104;
        boolean secondPart = false;
        while (length > 0) {
            position++;
            String fragment = encoded.substring(position, position + chunk);
            decoded[count++] = decode(fragment.toCharArray(), seed).intern();
            position += chunk;
            if (position < length) {
                chunk = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunk = 6;
            position = -1;
            seed = 76;
            secondPart = true;
        }
        labels = decoded;
    }
    /**
     * Each character is XORed with seed ^ mask, where the mask repeats every seven positions.
     */
    private static String decode(char[] chars, int seed) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars);
    }
}
