package app.tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class ReportExporter3 extends CommandProcessor {
    public ReportExporter3(Workspace session, File dataFile, File dataDir) {
        super(session, dataFile, dataDir);
        String[] names = ActionContext.defaultNames();
        for (HeaderField item : session.getOptions().getEntries()) {
            String name = item.getKey();
            String value = item.getValue();
            this.variables.put(strings7[2] + name, value);
            if (names == null) {
                break;
            }
        }
    }

    public void export(Map<String, String> localVars) throws Exception {
        String[] names = ActionContext.defaultNames();
        try {
            if (localVars != null) {
                this.variables.putAll(localVars);
            }
        } catch (Exception ex) {
            throw ReportExporter3.wrap(ex);
        }

        LatexWriter latexWriter = null;
        try {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(strings7[14]);
                sb.append(this.dataDir.getName());
                LogConsole.refreshMenuAndLog(LogLevel.INFO, sb.toString());
                this.session.getMonitor().rebuild();

                Attributes data = DocumentLoader.loadFile(this.dataDir).findFirstByTag(strings7[8]);
                if (data == null) {
                    return;
                }

                String encode = data.putAttr(strings7[4], strings7[7]);

                ActionContext context;
                if (encode.equalsIgnoreCase(strings7[12])) {
                    FileOutputStream fos = new FileOutputStream(this.outputDir);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, strings7[11]);
                    PrintWriter pw = new PrintWriter(osw, true);
                    latexWriter = new LatexWriter(pw);
                    latexWriter.visitBase(strings7[1]);

                    PrintStream ps = new PrintStream(fos, true);
                    this.printer = new ReportPrinter(ps);
                    context = new ActionContext(this.session, this.printer, this.variables);
                } else {
                    chooseWriter:
                    {
                        if (encode.equalsIgnoreCase(strings7[6])) {
                            PrintWriter pw2 = new PrintWriter(this.outputDir, strings7[9]);
                            try {
                                HeaderWriter.writeHeader(pw2, strings7[9]);
                                CsvWriter csvWriter = new CsvWriter(pw2, this.session);
                                this.csvWriter = csvWriter;
                                if (data.hasAttr(strings7[3])) {
                                    char field1 = data.getAttr(strings7[0]).charAt(0);
                                    this.csvWriter.setSeparator(field1);
                                }
                            } catch (Exception ex2) {
                                throw ReportExporter3.wrap(ex2);
                            }
                            context = new ActionContext(this.session, this.csvWriter, this.variables);
                            if (names != null) {
                                break chooseWriter;
                            }
                        }
                        if (encode.equalsIgnoreCase(strings7[10])) {
                            PrintWriter pw3 = new PrintWriter(this.outputDir);
                            this.report6Writer = new ReportWriter6(pw3, this.session);
                            context = new ActionContext(this.session, this.report6Writer, this.variables);
                            if (names != null) {
                                break chooseWriter;
                            }
                        }

                        String message = TextUtil.format(strings7[15], encode);
                        LogConsole.refreshMenuAndLog(LogLevel.ERROR, message);
                        return;
                    }
                }

                processAttributes(context, data);
                if (context.getSink() != null) {
                    context.getSink().close();
                }

                if (this.outputDir != null) {
                    LogConsole.refreshMenuAndLog(LogLevel.INFO, strings7[5] + this.outputDir.getName());
                }
            } catch (LocalizedException lex) {
                DialogReporter.reportError(this.session, this.dataDir.getName(), lex);
            }
        } finally {
            try {
                if (latexWriter != null) {
                    latexWriter.reset();
                }
                if (this.csvWriter != null) {
                    this.csvWriter.getWriter().close();
                }
                if (this.report6Writer != null) {
                    this.report6Writer.getWriter().close();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    void writeText(String value) {
        ReportPrinter printer = this.printer;
        if (printer != null) {
            printer.printText(value);
        }
        CsvWriter csv = this.csvWriter;
        if (csv != null) {
            csv.toIdentifier(value);
        }
        ReportWriter6 report = this.report6Writer;
        if (report != null) {
            report.writeString(value);
        }
    }

    @Override
    void writeLine(String value) {
        ReportPrinter printer = this.printer;
        if (printer != null) {
            printer.printLine();
            printer.printHeader(value);
        }
        CsvWriter csv = this.csvWriter;
        if (csv != null) {
            csv.endRow();
            csv.toIdentifier(value);
            csv.endRow();
        }
        ReportWriter6 report = this.report6Writer;
        if (report != null) {
            report.endRow();
            report.writeString(value);
            report.endRow();
        }
    }

    @Override
    void startBlock() {
        ReportPrinter printer = this.printer;
        if (printer != null) {
            printer.printLine();
        }
        CsvWriter csv = this.csvWriter;
        if (csv != null) {
            csv.endRow();
        }
        ReportWriter6 report = this.report6Writer;
        if (report != null) {
            report.endRow();
        }
    }

    @Override
    void endBlock() {
        String[] names = ActionContext.defaultNames();
        ArrayList<String> lines = new ArrayList<String>();
        CatalogKey noneEntry = NameRegistry.getNoneEntry();
        Iterator iterator = this.session.getVisibleIssues().iterator();
        while (iterator.hasNext()) {
            CatalogKey filter = (CatalogKey) iterator.next();
            if (names == null) {
                return;
            }
            if (Display.isPro() && filter != noneEntry && names != null) {
                continue;
            }
            lines.add(filter.getDisplayName());
            if (names == null) {
                break;
            }
        }
        writeLines(lines);
    }

    @Override
    void newPage() {
        String[] names = ActionContext.defaultNames();
        ArrayList<String> lines = new ArrayList<String>();
        Iterator iterator = this.session.getStats().getItems().iterator();
        while (iterator.hasNext()) {
            Adjustment page = (Adjustment) iterator.next();
            if (names == null) {
                return;
            }
            if (page.isEnabled()) {
                lines.add(page.toString());
            }
            if (names == null) {
                break;
            }
        }
        writeLines(lines);
    }

    @Override
    void newSection() {
        ArrayList<String> lines = new ArrayList<String>();
        String[] names = ActionContext.defaultNames();
        CellValue[] values = CellValue.MATURITY_05;
        for (CellValue value : values) {
            String label = value.describe(this.session);
            lines.add(label);
            if (names == null) {
                return;
            }
        }
        writeLines(lines);
    }

    @Override
    void flush() {
        ArrayList<String> lines = new ArrayList<String>();
        String[] names = ActionContext.defaultNames();
        int count = Fee.count();
        while (count > 0) {
            int index = count - 1;
            StringBuilder sb = new StringBuilder();
            sb.append(strings7[16]);
            sb.append(index);
            String key = sb.toString();
            String text = TextUtil.localize(key);
            String line = String.format(strings7[13], index, text);
            lines.add(line);
            count--;
            if (names == null) {
                return;
            }
        }
        writeLines(lines);
    }

    private void writeLines(ArrayList<String> lines) {
        String[] names = ActionContext.defaultNames();
        ReportPrinter printer = this.printer;
        if (printer != null) {
            ColorSchemeExporter.writeList(printer, lines);
        }
        if (this.csvWriter != null) {
            Iterator<String> iterator = lines.iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                String value = iterator.next();
                this.csvWriter.toIdentifier(value);
                this.csvWriter.endRow();
                if (names == null) {
                    return;
                }
            } while (names != null);
        }
        if (this.report6Writer != null) {
            Iterator<String> iterator = lines.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                String value = iterator.next();
                this.report6Writer.writeString(value);
                this.report6Writer.endRow();
            } while (names != null);
        }
    }

    private ReportPrinter printer;

    private CsvWriter csvWriter;

    private ReportWriter6 report6Writer;

    private static Exception wrap(Exception e) {
        return (e);
    }

    private static final String[] strings7;

    // decodes the string table used by this class
    static {
        String[] data = new String[17];
        Arrays.fill(data, "");
        int dataIndex = 0;
        String src = "";
        int srcLength = "".length();
        char partLength = '\u0003';
        int offset = -1;
        decode:
        while (srcLength > 0) {
            int seed = 66;
            offset++;
            String part = src.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 23;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                } while (index < chars.length);

                data[dataIndex++] = new String(chars).intern();
                if (stage == 0) {
                    if ((offset += partLength) >= srcLength) {
                        break decode;
                    }
                    partLength = src.charAt(offset);
                } else {
                    if ((offset += partLength) < srcLength) {
                        partLength = src.charAt(offset);
                        continue decode;
                    }
                    src = "";
                    srcLength = "".length();
                    partLength = '\u0014';
                    offset = -1;
                }
                seed = 125;
                offset++;
                part = src.substring(offset, offset + partLength);
                stage = 0;
            }
        }
        strings7 = data;
    }
}
