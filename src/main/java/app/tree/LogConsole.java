package app.tree;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class LogConsole {
    private static int logLevel;
    private static JMenuBar menuBar;
    private static JTable table;
    private static JFrame frame;
    private static JTabbedPane tabbedPane;
    private static JTextArea errorArea;
    private static JTextArea warningArea;
    private static JTextArea infoArea;
    private static LogTableModel tableModel;
    private static PrintWriter fileWriter;
    private static boolean muted;
    private static JsonObject reporter;
    private static final Set<String> reportedNames;
    private static final Set<String> reportedLabels;
    private static final Set<String> reportedCodes;
    private static final Set<String> reportedTags;
    private static final Set<String> reportedKeys;
    private static final Set<String> reportedWarnings;
    private static final Set<String> reportedMissing;
    private static final Set<String> reportedOptions;
    private static final Set<String> reportedValues;
    private static final Set<String> reportedDeprecations;
    private static final Set<String> reportedClasses;
    private static final Set<Set<ModuleNode>> seenListSets;
    private static final Set<ModuleNode> lastListKey;
    private static final String[] messages;

    private static void ensureWindow() {
        if (muted || GraphicsEnvironment.isHeadless() || Display.isShown()) {
            return;
        }

        try {
            if (frame == null) {
                frame = TextUtil.createFrame(String.format(messages[41], Display.getTitle()), null);
                if (frame == null) {
                    return;
                }

                frame.setDefaultCloseOperation(2);
                frame.addWindowListener(new AccessMarkerFour());
                if (Versions.isAtLeast(2021, 2)) {
                    buildTabs();
                } else {
                    buildMenu();
                }
            }

            Flags.prepareWindow(frame);
            frame.setVisible(true);
        } catch (Exception e) {
        }
    }

    private static void buildTabs() {
        tabbedPane = new JTabbedPane();
        frame.getContentPane().add(tabbedPane);

        errorArea = new JTextArea();
        tabbedPane.add(TextUtil.capitalize(messages[32]), new JScrollPane(errorArea));

        warningArea = new JTextArea();
        tabbedPane.add(TextUtil.capitalize(messages[71]), new JScrollPane(warningArea));

        infoArea = new JTextArea(String.format(messages[63], Display.getTitle(), Versions.getVersion()));
        tabbedPane.add(TextUtil.capitalize(messages[19]), new JScrollPane(infoArea));

        tabbedPane.setSelectedIndex(2);
    }

    private static void buildMenu() {
        menuBar = new JMenuBar();
        addMenuItem(menuBar, messages[1], new SelectViewZeroAction());
        addMenuItem(menuBar, messages[32], new SelectViewOneAction());
        addMenuItem(menuBar, messages[71], new SelectViewTwoAction());
        addMenuItem(menuBar, messages[19], new SelectViewThreeAction());
        menuBar.add(Box.createHorizontalGlue());
        frame.setJMenuBar(menuBar);

        tableModel = new LogTableModel();
        table = new JTable(tableModel);
        table.setRowHeight(Metrics.getRowHeight());
        frame.add(new JScrollPane(table));

        KeyShortcuts.bindCopy(table, new CopyRowsAction());
        KeyShortcuts.bindSave(table, new ExportRowsAction());

        table.setTableHeader(null);
        table.setShowGrid(false);
        TableColumnModel cols = table.getColumnModel();

        cols.getColumn(tableModel.levelColumn).setMinWidth(50);
        cols.getColumn(tableModel.levelColumn).setMaxWidth(50);
        cols.getColumn(tableModel.levelColumn).setPreferredWidth(50);

        cols.getColumn(tableModel.messageColumn).setPreferredWidth(500);
        table.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
        table.setDefaultRenderer(String.class, new AlignedCellRenderer(2));
    }

    private static void addMenuItem(JMenuBar menuBar, String label, ActionListener listener) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(listener);
        menuBar.add(item);
    }

    static void setLogLevel(String level) {
        try {
            logLevel = Integer.parseInt(level);
        } catch (NumberFormatException ignored) {
            return;
        }

    }

    public static void log(LogLevel level, String message) {
        String[] messages = LogConsole.messages;
        if (level == LogLevel.WARNING) {
            DebugLog.logPair(messages[56], message);
        }

        if (!isFiltered(level)) {
            if (reporter != null) {
                if (StringUtil.isBlank(message)) {
                    return;
                }

                String trimmed = message.trim();
                if (trimmed.isEmpty()) {
                    return;
                }

                if (level == LogLevel.ERROR) {
                    reporter.putNested(messages[32], null, trimmed);
                } else if (level == LogLevel.WARNING) {
                    reporter.putNested(messages[71], null, trimmed);
                } else if (level == LogLevel.INFO) {
                    reporter.putNested(messages[19], null, trimmed);
                }

            } else {
                // A failing console print falls through to the next output
                if (muted) {
                    try {
                        System.out.print(message);
                        return;
                    } catch (Exception e) {
                    }
                }

                if (fileWriter != null) {
                    fileWriter.print(message);
                    fileWriter.flush();
                    return;
                }

                if (GraphicsEnvironment.isHeadless()) {
                    try {
                        System.out.print(message);
                        return;
                    } catch (Exception e) {
                    }
                }

                try {
                    if (frame == null) {
                        ensureWindow();
                    }

                    if (tableModel == null) {
                        if (level == LogLevel.ERROR) {
                            errorArea.append(message);
                            tabbedPane.setSelectedIndex(0);
                        } else if (level == LogLevel.WARNING) {
                            warningArea.append(message);
                            tabbedPane.setSelectedIndex(1);
                        } else if (level == LogLevel.INFO) {
                            infoArea.append(message);
                            tabbedPane.setSelectedIndex(2);
                        }
                    }

                    if (tableModel != null) {
                        tableModel.addEntry(level, message);
                    }
                } catch (Exception e) {
                    try {
                        System.err.print(message);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    // True when messages of this level are dropped at the current log level
    private static boolean isFiltered(LogLevel level) {
        switch (level) {
            case ERROR:
                return false;
            case WARNING:
                return logLevel < 1;
            case INFO:
                return logLevel < 2;
            default:
                return false;
        }
    }

    public static void refreshMenuAndLog(LogLevel level, String message) {
        if (reporter == null) {
            if (fileWriter == null && menuBar != null) {
                try {
                    JMenuItem item = (JMenuItem)menuBar.getComponent(0);
                    String[] messages = LogConsole.messages;
                    item.setText(Localizer.translate(messages[9]));
                    item = (JMenuItem)menuBar.getComponent(1);
                    item.setText(Localizer.translate(messages[22]));
                    item = (JMenuItem)menuBar.getComponent(2);
                    item.setText(Localizer.translate(messages[55]));
                    item = (JMenuItem)menuBar.getComponent(3);
                    item.setText(Localizer.translate(messages[35]));
                } catch (Exception e) {
                    DebugLog.logThrowable(e);
                }
            }

            log(level, message);
            log(level, "\n");
        }
    }

    public static void logObject(LogLevel level, Object obj) {
        int mode = DialogReporter.getMode();
        if (obj instanceof Throwable) {
            Throwable t = (Throwable)obj;
            log(level, String.format(messages[72], t.getClass().getSimpleName(), t.getMessage()));
            if (mode != 0) {
                return;
            }
        }

        log(level, obj.toString());
    }

    public static void logValue(LogLevel level, Object obj) {
        refreshMenuAndLog(level, obj.toString());
    }

    public static void logThrowable(Throwable t) {
        logValue(LogLevel.ERROR, t);
    }

    public static void logBlankLine(LogLevel level) {
        log(level, "\n");
    }

    public static void logFormatted(LogLevel level, String format, Object... args) {
        log(level, String.format(format, args));
    }

    public static void openLogFile(File file) {
        try {
            fileWriter = new PrintWriter(new FileWriter(file, true), true);
            muted = false;
            menuBar = null;
        } catch (Exception ignored) {
            return;
        }

    }

    public static void mute() {
        muted = true;
    }

    public static void flush() {
    }

    public static void logError(String message) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[36], message));
    }

    public static void verifyProperty(String property) {
        if (!recordEvent(LogTag.PROPERTY, messages[3], property)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[14], property));
        }

    }

    public static void logMissingValue(String name) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[65], name));
    }

    public static void logForSource(Catalog source, String ref) {
        int mode = DialogReporter.getModeCode();
        if (source != null) {
            logMismatch(source.getName(), ref);
            if (mode == 0) {
                return;
            }
        }

        verifyEvent(ref);
    }

    public static void logMismatch(String name, String ref) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[31], name + "" + ref));
    }

    public static void verifyEvent(String event) {
        if (!recordEvent(LogTag.EVENT, messages[57], event)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[10], event));
        }

    }

    public static void logWarningWithIndex(String name, String details, int index) {
        refreshMenuAndLog(LogLevel.WARNING, TextUtil.format(messages[24], name));
        if (!StringUtil.isBlank(details)) {
            logFormatted(LogLevel.WARNING, messages[42], details);
        }

        if (index >= 0) {
            String indexStr = String.valueOf(index);
            logFormatted(LogLevel.WARNING, messages[46], TextUtil.capitalize(messages[48]), indexStr);
        }
    }

    public static void logWarningObject(String name, CatalogKey object, int index) {
        refreshMenuAndLog(LogLevel.WARNING, TextUtil.format(messages[24], name));
        if (object != null) {
            logFormatted(LogLevel.WARNING, messages[46], TextUtil.capitalize(messages[30]), object.toString());
        }

        if (index >= 0) {
            String indexStr = String.valueOf(index);
            logFormatted(LogLevel.WARNING, messages[46], TextUtil.capitalize(messages[48]), indexStr);
        }
    }

    public static void logWarningReference(String name, Adjustment reference, int index) {
        refreshMenuAndLog(LogLevel.WARNING, TextUtil.format(messages[16], name));
        if (reference != null) {
            logFormatted(LogLevel.WARNING, messages[12], TextUtil.capitalize(messages[64]), reference.toString());
        }

        if (index >= 0) {
            String indexStr = String.valueOf(index);
            logFormatted(LogLevel.WARNING, messages[46], TextUtil.capitalize(messages[69]), indexStr);
        }
    }

    public static void verifyType(String type) {
        if (!recordEvent(LogTag.TYPE, messages[47], type)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[5], type));
        }

    }

    public static void verifyOnce(String name) {
        if (reportedClasses.add(name)) {
            if (!recordEvent(LogTag.ONCE, messages[68], name)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[20], name));
            }

        }
    }

    public static void verifyUnique(String name) {
        if (reportedNames.add(name)) {
            if (!recordEvent(LogTag.UNIQUE, messages[27], name)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[58], name));
            }

        }
    }

    public static void verifyAndLog(String name, String message) {
        if (!StringUtil.isBlank(message)) {
            logFormatted(LogLevel.WARNING, messages[8], message, name);
        }

        if (reportedNames.add(name)) {
            if (!recordEvent(LogTag.UNIQUE, messages[34], name)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[44], name));
            }

        }
    }

    public static void logUnknownError(String message) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[40], message));
    }

    public static void warnOnce(String option) {
        if (reportedDeprecations.add(option)) {
            refreshMenuAndLog(LogLevel.WARNING, TextUtil.format(messages[21], option));
        }

    }

    public static void verifyCase(String caseName) {
        if (!recordEvent(LogTag.CASE, messages[61], caseName)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[2], caseName));
        }

    }

    public static void verifyIdentifier(String identifier) {
        if (identifier.indexOf(45) < 0) {
            if (!recordEvent(LogTag.IDENTIFIER, messages[66], identifier)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[49], identifier));
            }

        }
    }

    public static void logInvalidInput(String message) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[38], message));
    }

    public static void logDetailed(String message, Node2 node) {
        int mode = DialogReporter.getModeCode();
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[54], message));
        if (node instanceof Attributes) {
            Attributes attrs = (Attributes)node;
            refreshMenuAndLog(LogLevel.ERROR, node.getTagName());

            for(Map.Entry<String, String> entry : attrs.getAttributes().entrySet()) {
                logFormatted(LogLevel.ERROR, messages[25], entry.getKey(), entry.getValue());
                if (mode != 0) {
                    return;
                }
            }

            if (mode == 0) {
                return;
            }
        }

        refreshMenuAndLog(LogLevel.ERROR, node.toString());
    }

    public static void verifyMapping(String code) {
        if (reportedCodes.add(code)) {
            if (!recordEvent(LogTag.MAPPING, messages[29], code)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[17], code));
            }

        }
    }

    public static void verifyTag(String tag) {
        if (reportedTags.add(tag)) {
            if (!recordEvent(LogTag.TAG, messages[33], tag)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[18], tag));
            }

        }
    }

    public static void verifyLabel(String key) {
        if (reportedLabels.add(key)) {
            if (!recordEvent(LogTag.LABEL, messages[52], key)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[23], key));
            }

        }
    }

    public static void logDuplicateForSource(Catalog source, String name) {
        int mode = DialogReporter.getMode();
        if (source != null) {
            logDuplicate(source.getName(), name);
            if (mode != 0) {
                return;
            }
        }

        logDuplicateSingle(name);
    }

    public static void logDuplicate(String label, String name) {
        if (reportedKeys.add(name)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[45], label + "" + name));
        }

    }

    private static void logDuplicateSingle(String name) {
        if (reportedKeys.add(name)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[53], name));
        }

    }

    public static void verifyTarget(String target) {
        if (!recordEvent(LogTag.TARGET, messages[4], target)) {
            refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[60], target));
        }

    }

    public static void logMissingKey(String key) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[50], key));
    }

    public static void logBadState(String message) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[39], message));
    }

    public static void verifyStatus(String status) {
        if (reportedMissing.add(status)) {
            if (!recordEvent(LogTag.STATUS, messages[59], status)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[11], status));
            }

        }
    }

    public static void verifyOrigin(String origin) {
        if (reportedOptions.add(origin)) {
            if (!recordEvent(LogTag.ORIGIN, messages[15], origin)) {
                refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[67], origin));
            }

        }
    }

    public static void logInvalidArgument(String arg) {
        refreshMenuAndLog(LogLevel.ERROR, TextUtil.format(messages[13], arg));
    }

    public static void reportOnce(String deprecation) {
        if (reportedWarnings.add(deprecation)) {
            DebugLog.info(TextUtil.format(messages[37], deprecation));
        }

    }

    public static void logTotal(String prefix, SqlWriter... writers) {
        int mode = DialogReporter.getModeCode();
        int count = 0;

        for(SqlWriter writer : writers) {
            if (mode != 0) {
                return;
            }

            if (writer != null) {
                count += writer.getCount();
            }
        }

        logFormatted(LogLevel.INFO, messages[62], prefix, count);
    }

    public static boolean isMuted() {
        return muted;
    }

    public static boolean isFileOpen() {
        return fileWriter != null;
    }

    public static void logList(List<ModuleNode> nodes) {
        int mode = DialogReporter.getMode();
        Iterator<ModuleNode> iterator = nodes.iterator();

        while (true) {
            if (iterator.hasNext()) {
                ModuleNode node = iterator.next();
                boolean synthetic = node.isSynthetic();
                if (mode == 0) {
                    break;
                }

                if (synthetic) {
                    return;
                }

                continue;
            }

            try {
                lastListKey.clear();
                lastListKey.add(nodes.get(0));
                lastListKey.add(nodes.get(1));
                lastListKey.add(nodes.get(nodes.size() - 1));
            } catch (Exception ignored) {
            }
            break;
        }

        if (!seenListSets.contains(lastListKey)) {
            List<ModuleNode> filtered;
            if (nodes.size() < 4 && mode != 0) {
                filtered = new ArrayList<>(nodes);
            } else {
                filtered = new ArrayList<>();
                filtered.add(nodes.get(0));
                filtered.add(nodes.get(1));
                filtered.add(nodes.get(nodes.size() - 1));
            }

            filtered.add(nodes.get(0));
            Set<ModuleNode> key = new HashSet<>(filtered);
            seenListSets.add(key);
            StringBuilder sb = new StringBuilder(messages[51]);

            for(int i = 0; i < filtered.size(); ++i) {
                if (mode == 0) {
                    return;
                }

                if (i > 0) {
                    sb.append(messages[26]);
                }

                ModuleNode node = filtered.get(i);
                String name = node.getName();
                if (name.isEmpty()) {
                    name = node.toString();
                }

                sb.append(name);
                if (i == 1 && nodes.size() + 1 > filtered.size()) {
                    sb.append(messages[0]);
                }

                if (mode == 0) {
                    break;
                }
            }

            refreshMenuAndLog(LogLevel.INFO, sb.toString());
        }
    }

    public static void refreshWindow() {
        SwingUtilities.updateComponentTreeUI(frame);
        table.setRowHeight(Metrics.getRowHeight());
        frame.pack();
    }

    public static void closeLogFile() {
        if (fileWriter != null) {
            fileWriter.close();
        }

    }

    public static JsonObject getLogger() {
        return reporter;
    }

    public static boolean recordEvent(int type, String context, String content) {
        if (reporter == null) {
            return false;
        } else {
            JsonObject arr = reporter.getObject(messages[28]);
            if (arr == null) {
                arr = JsonObject.createArray();
                reporter.put(messages[6], arr);
            }

            JsonObject entry = JsonObject.createObject();
            entry.putInt(messages[7], type);
            entry.put(messages[43], context);
            entry.put(messages[70], content);
            arr.add(entry);
            return true;
        }
    }

    static JFrame setFrame(JFrame frame) {
        LogConsole.frame = frame;
        return frame;
    }

    static LogTableModel getTableModel() {
        return tableModel;
    }

    static JFrame getFrame() {
        return frame;
    }

    static {
        // Decodes the message table from two encoded blocks of length-prefixed, XOR-masked parts
        String[] decoded = new String[73];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0006';
        int position = -1;
        int mask = 127;
        boolean lastBlock = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int shift;
                switch (index % 7) {
                    case 0:
                        shift = 14;
                        break;
                    case 1:
                        shift = 46;
                        break;
                    case 2:
                        shift = 32;
                        break;
                    case 3:
                        shift = 59;
                        break;
                    case 4:
                        shift = 20;
                        break;
                    case 5:
                        shift = 108;
                        break;
                    default:
                        shift = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ shift));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0007';
            position = -1;
            mask = 111;
            lastBlock = true;
        }
        messages = decoded;
        logLevel = 2;
        muted = false;
        reporter = null;
        reportedNames = new HashSet<>();
        reportedLabels = new HashSet<>();
        reportedCodes = new HashSet<>();
        reportedTags = new HashSet<>();
        reportedKeys = new HashSet<>();
        reportedWarnings = new HashSet<>();
        reportedMissing = new HashSet<>();
        reportedOptions = new HashSet<>();
        reportedValues = new HashSet<>();
        reportedDeprecations = new HashSet<>();
        reportedClasses = new HashSet<>();
        seenListSets = new HashSet<>();
        lastListKey = new HashSet<>();
    }

    /** Logs a name that the configuration gives and nothing answers to. */
    public static void warn(String name) {
        logMissingValue(name);
    }

    /** Records a step of a batch run for the installed reporter, or logs it. */
    public static void logExecution(int tag, String context, String content) {
        if (!recordEvent(tag, context, content)) {
            refreshMenuAndLog(LogLevel.INFO, context + " " + content);
        }
    }
}
