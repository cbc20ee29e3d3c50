/*
 * Routes user-facing error, warning, information and confirmation messages to one of several
 * outputs, depending on runtime state: an installed JSON handler, a Swing option pane, standard
 * output or the log. The reportError, reportFault and showInfo overloads turn a Workspace,
 * GraphicsConfiguration or Component into a parent component and then converge on showMessage,
 * which picks the output. Throwable-based errors are first described and recorded in ErrorLog, and
 * ErrorLog's text becomes the dialog body. Warnings from warnOnce are debounced by a ring of sets
 * of recently reported conditions, and the mode value changes how that check runs. All state is
 * static, and the UI strings come from a table filled in a static initializer.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shows error, warning, information and confirmation dialogs, falling back to
 * console or log output when no dialog can be shown.
 */
public class DialogReporter {

    /** Number of debounce sets, and the size at which the current set is rotated */
    private static final int              MAX_DEBOUNCE          = 10;
    /** Set used to debounce dialog messages */
    private static final Set<Object>[]    recentReports         = new Set[MAX_DEBOUNCE];
    /** Current index into recentReports */
    private static int                    recentIndex           = 0;
    /** Title text set through setTitle */
    private static String                 title                 = "";
    /** Mode value read by getModeCode */
    private static int                    mode                  = 'V';
    /** Cached error title */
    private static String                 errorTitle            = null;
    /** Cached generic title */
    private static String                 defaultTitle          = null;
    /** Cached confirmation dialog buttons */
    private static Object[]               confirmOptions        = null;
    /** Cached confirmation prompt text */
    private static String                 confirmText           = null;

    

    static {
        recentIndex = 0;

        // Each slot of the raw array gets its own set because isRecentlyReported calls contains on
        // every slot, so an unfilled slot would throw there.
        for (int i = 0; i < recentReports.length; i++) {
            recentReports[i] = new HashSet<>();
        }
    }

    // ─────────────────── UI Defaults ───────────────────

    /**
     * Applies the locale and the translated defaults used by option panes.
     */
    public static void setupDialogDefaults() {
        // Called right before each dialog is shown, so the locale and the translated option-pane
        // texts are applied again every time, not just once.
        JOptionPane.setDefaultLocale(Localizer.getLocale());
        UIManager.put(stringTable[17], stringTable[25]);
        UIManager.put(stringTable[13],               		TextUtil.translate(stringTable[23]));
        UIManager.put(stringTable[7],                		TextUtil.translate(stringTable[20]));
        UIManager.put(stringTable[28],                      		TextUtil.translate(stringTable[1]));
    }

    /**
     * Returns a cached translated error title.
     */
    private static String getErrorTitle() {
        // Translated on the first call and reused afterwards, so later translation changes don't
        // reach this title.
        if (errorTitle == null) errorTitle = TextUtil.translate(stringTable[19]);
        return errorTitle;
    }

    /**
     * Returns a cached translated default title.
     */
    private static String getDefaultTitle() {
        if (defaultTitle == null) defaultTitle = TextUtil.translate(stringTable[8]);
        return defaultTitle;
    }

    // ─────────────────── Title Management ───────────────────

    public static void setTitle(String newTitle) {
    	// A null title is ignored, and so is any title while the flag checked here is enabled; a
    	// stored title is later appended by formatDetailWithTitle.
    	if (newTitle == null || FeatureFlags.isEnabled(stringTable[15])) return;
        title = newTitle;
    }

    public static String getTitle() {
        return title;
    }

    /**
     * Displays message on specific screen device.
     */
    private static void showOnScreen(GraphicsConfiguration device, String title, String message, int messageType) {
        // Turns the screen device into a parent component so the dialog opens on that screen, then
        // takes the common showMessage path.
        showMessage(TextUtil.componentFor(device), title, message, messageType);
    }

    /**
     * Renders dialog if GUI is active. Otherwise, writes to the console or the log.
     */
    private static void showMessage(Component parent, String title, String message, int messageType) {
        // A null message is replaced with a table string, so the length check and text area below
        // never see null.
        if (message == null) message = stringTable[9];

        // Hand the message to the installed handler, if any
        JsonObject json = LogConsole.getLogger();
        // An installed handler receives the title and message and nothing else happens: there is
        // no console output, log entry or dialog.
        if (json != null) {
        	json.putNested(stringTable[27], title, message);
            return;
        }

        // While the display reports itself shown, the message is dropped here, before the console,
        // log and dialog branches are reached.
        if (Display.isShown()) return;

        String prefix = "";
        LogLevel level = LogLevel.INFO;

        // These three checks are independent; a type that matches none of them, such as
        // QUESTION_MESSAGE or PLAIN_MESSAGE, keeps the empty prefix and the INFO level.
        if (messageType == JOptionPane.ERROR_MESSAGE)      { prefix = TextUtil.translate(stringTable[19]); level = LogLevel.ERROR; }
        if (messageType == JOptionPane.WARNING_MESSAGE)    { prefix = TextUtil.translate(stringTable[31]); level = LogLevel.WARNING; }
        if (messageType == JOptionPane.INFORMATION_MESSAGE){ prefix = TextUtil.translate(stringTable[33]); level = LogLevel.INFO; }

        // Console output instead of a dialog
        if (LogConsole.isMuted() || LogConsole.isFileOpen()) {
            System.out.println(title);
            System.out.println(prefix + stringTable[4] + message);
            System.out.println();
            return;
        }

        // Without a display, write to the log instead
        if (GraphicsEnvironment.isHeadless()) {
            // Headless output surrounds the title and message with blank lines at the chosen
            // level; the prefix is not used on this path.
            LogConsole.logBlankLine(level);
            LogConsole.refreshMenuAndLog(level, title);
            LogConsole.refreshMenuAndLog(level, message);
            LogConsole.logBlankLine(level);
            return;
        }

        Object body = message;
        // Messages longer than 50 characters go into a wrapped, read-only text area 60 columns
        // wide instead of a single-line label; a 40-character message stays a plain string.
        if (message.length() > 50) {
            JTextArea area = new JTextArea(message);
            area.setColumns(60);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            // Setting the width before layout lets the area's preferred height grow to fit the
            // wrapped lines; the height of 1 is only a starting value.
            area.setSize(area.getPreferredSize().width, 1);
            area.setEditable(false);
            body = area;
        }

        setupDialogDefaults();
        JOptionPane.showMessageDialog(parent, body, title, messageType, Display.getIcon());
    }

    // ─────────────────── Static Dialog Helpers ───────────────────
    /** Logs the error and displays detailed error dialog */
    public static void reportError(String contextTitle, Throwable t) {
        // The cast picks the Component overload; a bare null would match the Workspace, Component
        // and GraphicsConfiguration overloads equally, and the call would not compile.
        reportError((Component) null, contextTitle, t);
    }

    /**
     * Reports failure using variable-length args. The text of the first part
     * is used as the title, otherwise the default error title.
     */
    public static void reportFailure(Throwable t, Object... parts) {
        String title2;
        try {
            // An empty parts array, a null array or a null first element throws here, and the
            // catch falls back to the default error title.
            title2 = parts[0].toString();
        } catch (Exception ex) {
            title2 = getErrorTitle();
        }
        String body = formatError(title2, t);
        // The formatted body and every part go to ErrorLog; the dialog then shows
        // ErrorLog.getText() rather than the body itself, and it has no parent component.
        ErrorLog.record(t, title2, body, (Object[]) parts);

        showMessage(null, title2, ErrorLog.getText(), JOptionPane.ERROR_MESSAGE);
    }

    /** Logs the error and displays detailed error dialog */
    public static void reportError(Workspace workspace, String contextTitle, Throwable t) {
        if (contextTitle == null) contextTitle = getErrorTitle();
        String error = formatError(contextTitle, t);
        // The parent window is looked up before the error is recorded, and the workspace is passed
        // to ErrorLog together with the error.
        Window comp = WindowStack.getActiveWindow(workspace);
        ErrorLog.record(t, contextTitle, error, workspace);
        showMessage(comp, contextTitle, ErrorLog.getText(), JOptionPane.ERROR_MESSAGE);
    }

    /** Logs the error and displays detailed error dialog */
    public static void reportError(Component comp, String contextTitle, Throwable t) {
        if (contextTitle == null) contextTitle = getErrorTitle();
        String error = formatError(contextTitle, t);
        ErrorLog.record(t, contextTitle, error);
        showMessage(comp, contextTitle, ErrorLog.getText(), JOptionPane.ERROR_MESSAGE);
    }

    /** Logs the error and displays detailed error dialog */
    public static void reportError(GraphicsConfiguration device, String contextTitle, Throwable t) {
        if (contextTitle == null) contextTitle = getErrorTitle();
        String error = formatError(contextTitle, t);
        ErrorLog.record(t, contextTitle, error);
        // Records the error the same way as the Component overload, but places the dialog on the
        // given screen device.
        showOnScreen(device, contextTitle, ErrorLog.getText(), JOptionPane.ERROR_MESSAGE);
    }

    /** Logs non-exception throwables, optionally prints the stack trace and builds a message. */
    private static String formatError(String contextTitle, Throwable t) {

        // Errors and other throwables that are not Exceptions get an extra debug entry with their
        // class; t must be non-null, because every path dereferences it.
        if (!(t instanceof Exception)) {
            DebugLog.logPair(stringTable[29], t.getClass());
        }

        // The stack trace goes to standard error only while this flag is enabled.
        if (FeatureFlags.isEnabled(stringTable[2])) {
            t.printStackTrace();
        }

        return describeThrowable(t);
    }

    // Just error String
    public static void reportError(String contextTitle, String error) {
        // Plain error strings skip formatError and go straight to ErrorLog.record with a null
        // throwable.
        reportError((Component) null, contextTitle, error);
    }

    public static void reportError(Workspace workspace, String contextTitle, String error) {
    	Component comp = WindowStack.getActiveWindow(workspace);
        reportError(comp, contextTitle, error);
    }

    public static void reportError(GraphicsConfiguration device, String contextTitle, String error) {
        Component comp = TextUtil.componentFor(device);
        reportError(comp, contextTitle, error);
    }

    public static void reportError(Component comp, String contextTitle, String error) {
        if (contextTitle == null) contextTitle = getErrorTitle();
        // The caller's text is recorded, but the dialog shows whatever ErrorLog.getText() returns
        // afterwards.
        ErrorLog.record(null, contextTitle, error);
        showMessage(comp, contextTitle, ErrorLog.getText(), JOptionPane.ERROR_MESSAGE);
    }

    public static void reportError(String contextTitle, Exception e) {
        reportError((Component) null, contextTitle, e);
    }

    public static void reportError(Workspace workspace, String contextTitle, Exception e) {
    	Component comp = WindowStack.getActiveWindow(workspace);
        reportError(comp, contextTitle, e);
    }

    public static void reportError(GraphicsConfiguration device, String contextTitle, Exception e) {
        Component comp = TextUtil.componentFor(device);
        reportError(comp, contextTitle, e);
    }

    public static void reportError(Component comp, String contextTitle, Exception e) {
        if (e instanceof RuntimeException && !(e instanceof DateTimeParseException)) {
        	// The cast to Throwable selects the Throwable overload so the exception is recorded in
        	// ErrorLog; without the cast the call would resolve back to this Exception overload
        	// and recurse. That path opens the dialog without comp as its parent.
        	reportError(contextTitle, (Throwable) e);
            return;
        }
        if (FeatureFlags.isEnabled(stringTable[3])) e.printStackTrace();
        if (contextTitle == null) contextTitle = getErrorTitle();
        // Checked exceptions and DateTimeParseException are not recorded in ErrorLog; they are
        // described, logged through a format string and shown directly.
        String msg = describeThrowable((Throwable) e);

        LogConsole.logFormatted(LogLevel.ERROR, stringTable[18], contextTitle, msg);
        showMessage(comp, contextTitle, msg, JOptionPane.ERROR_MESSAGE);
    }

    public static void reportFault(String message, String details) {
        reportFault((Component) null, message, details);
    }
    
    /**
     * Same as the Workspace-first overload, with the arguments reordered.
     */
    public static void reportFault(String message, Workspace workspace, String details) {
        reportFault(workspace, message, details);
    }

    public static void reportFault(Workspace workspace, String message, String details) {
    	Component comp = WindowStack.getActiveWindow(workspace);
        reportFault(comp, message, details);
    }

    public static void reportFault(GraphicsConfiguration device, String message, String details) {
        Component comp = TextUtil.componentFor(device);
        reportFault(comp, message, details);
    }

    public static void reportFault(Component comp, String message, String details) {
        if (message == null) message = getErrorTitle();
        // Logged at ERROR level on every call, then shown with the message as the dialog title and
        // the details as the body.
        LogConsole.logFormatted(LogLevel.ERROR, stringTable[12], message, details);
        showMessage(comp, message, details, JOptionPane.ERROR_MESSAGE);
    }

    public static boolean warnOnce(Workspace workspace, Object condition) {
    	Component comp = WindowStack.getActiveWindow(workspace);
        return warnOnce(comp, condition);
    }

    /** Shows a **warning** only once per condition. Used to avoid spamming the user. */
    private static boolean warnOnce(Component comp, Object condition) {
    	// The warning is logged before the debounce check, so repeats still reach the log even
    	// when no dialog appears.
    	String title = TextUtil.translate(stringTable[24]);
    	LogConsole.logFormatted(LogLevel.WARNING, stringTable[30], title, condition.toString());
    	if (isRecentlyReported(condition)) return false;

        // A dialog appears only for a condition not reported recently, and only while the display
        // is not shown; every path returns false.
        if (!Display.isShown()) showMessage(comp, title, condition.toString(), JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /** Debounce later warning after first */
    private static boolean isRecentlyReported(Object condition) {
        // getModeCode gives 0 for every mode except 0, including the default, and code 0 runs the
        // full check across all sets; mode 0 gives a non-zero code.
        int modeCode = getModeCode();
        boolean result = false;
        // With code 0, the condition counts as recent if any of the ten sets holds it.
        for (Set<Object> set : recentReports) {
            result = set.contains(condition);
            // A non-zero mode code only checks the first set and adds nothing
            if (modeCode != 0) break;
            if (result) return true;
        }

        // add returns true only for a condition new to the current set, so from here on result
        // means the set grew.
        if (modeCode == 0) result = recentReports[recentIndex].add(condition);

        if (!result) return false;
		// The sets rotate once the current set holds MAX_DEBOUNCE entries. For example, after the
		// tenth new condition in set 0, recentIndex moves to 1 and set 1 is emptied. With ten sets
		// of ten, about the last hundred conditions are remembered, and the oldest ten are
		// forgotten together.
		if (recentReports[recentIndex].size() < MAX_DEBOUNCE) return false;
		
		recentIndex = (recentIndex + 1) % recentReports.length;
		recentReports[recentIndex].clear();
		
		// A new condition also returns false; only the early return inside the loop reports a
		// repeat.
		return false;
    }

    /** Informational dialog */
    public static void showInfo(String title, String message) {
        showInfo((Component) null, title, message);
    }

    public static void showInfo(Workspace workspace, String title, String message) {
    	Component comp = WindowStack.getActiveWindow(workspace);
        // Unlike the Component overload, this one adds no default title and no INFO log line; the
        // title is passed through as given.
        showMessage(comp, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfo(GraphicsConfiguration device, String title, String message) {
        Component comp = TextUtil.componentFor(device);
        showMessage(comp, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfo(Component comp, String title, String message) {
        if (title == null) title = getDefaultTitle();
        LogConsole.logFormatted(LogLevel.INFO, stringTable[22], title, message);
        showMessage(comp, title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Describes throwable in informative way. */
    private static String describeThrowable(Throwable t) {
        // IOExceptions are described by their simple class name plus their message. Other
        // throwables return their message, or toString when the message is null or empty.
        if (t instanceof IOException) return describeException(t);

        String msg = t.getMessage();
        if (msg != null && msg.length() > 0) return msg;

        return t.toString();
    }

    /** Generates a message string from the exception's type and message. */
    private static String describeException(Throwable t) {
        try {
            String type = t.getClass().getSimpleName();
            String detail = t.getMessage();
            if (detail == null || detail.length() == 0) return type;
            // The table entry is a format pattern that takes the type and then the detail; if
            // formatting throws, the catch returns toString instead.
            return String.format(stringTable[14], type, detail);
        } catch (Exception ex) { return t.toString(); }
    }

    /** Shows confirmation dialog */
    public static boolean askConfirmation(Component comp, String title) {
        // An unlicensed display declines without asking, and a headless environment confirms
        // without asking, because no dialog can appear.
        if (Display.isUnlicensed()) return false;
        if (GraphicsEnvironment.isHeadless()) return true;

        // Do once 
        if (confirmOptions == null) {
            // The two translated button labels are built once and reused; the second label is the
            // preselected default.
            confirmOptions = new String[]{
                TextUtil.translate(stringTable[11]),
                TextUtil.translate(stringTable[21])
            };
        }

        String body = TextUtil.translate(stringTable[5]);
        setupDialogDefaults();
        int answer = JOptionPane.showOptionDialog(comp, body,
                title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Display.getIcon(), confirmOptions, confirmOptions[1]);

        return answer != JOptionPane.YES_OPTION;
    }

    public static int askChoice(String title, GraphicsConfiguration device) {
        // Gives the same early answers as askConfirmation, as option constants: NO_OPTION when
        // unlicensed, YES_OPTION when headless.
        if (Display.isUnlicensed())         return JOptionPane.NO_OPTION;
        if (GraphicsEnvironment.isHeadless() ) return JOptionPane.YES_OPTION;

        if (confirmText == null) confirmText = TextUtil.translate(stringTable[16]);

        Component comp = TextUtil.componentFor(device);
        setupDialogDefaults();
        // Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION when the dialog is
        // closed without a choice.
        return JOptionPane.showConfirmDialog(comp, confirmText,
                title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon());
    }

    public static void showWarning(Component comp, Object condition, String title) {
        // Hand the warning to the installed handler, if any
        JsonObject json = LogConsole.getLogger();
        // Unlike showMessage, this skips the Display.isShown and console checks; an installed
        // handler receives the condition text and the title.
        if (json != null) {
        	json.putNested(stringTable[26], condition.toString(), title);
            return;
        }

        if (GraphicsEnvironment.isHeadless()) {
            // Headless output is a single log line joining the condition text and the title with a
            // table separator.
            LogConsole.refreshMenuAndLog(LogLevel.WARNING, condition.toString() + stringTable[0] + title);
            return;
        }
        setupDialogDefaults();
        JOptionPane.showMessageDialog(comp, title, condition.toString(), JOptionPane.WARNING_MESSAGE);
    }
    
    ///////////////// dialogs.logDialog stuff ///////////
    
    /**
     * Shows a dialog with an HTML label, a close button and an optional mouse listener.
     *
     * @param owner     parent window (nullable)
     * @param title     dialog title
     * @param htmlBody  label text to display (will not be escaped)
     * @param msInput   optional mouse listener added to the label
     */
    public static void showHtmlDialog(Window owner, String title, String htmlBody, MouseListener msInput ) {
        // If a handler is installed, route and return
        JsonObject json = LogConsole.getLogger();
        if (json != null) {
        	json.putNested(stringTable[33], title, htmlBody);
            return;
        }

        // This constructor makes a modeless dialog, so setVisible at the end returns without
        // waiting for the user.
        JDialog dialog = new JDialog(owner, title);

        Container pane = dialog.getContentPane();

        // The text goes to the label unescaped, so Swing renders any HTML markup in it.
        JLabel view = new JLabel(htmlBody, JLabel.CENTER);
        if (msInput != null) view.addMouseListener(msInput);

        JScrollPane scrollPane = new JScrollPane(view);

        pane.add(scrollPane);

        JButton close = new JButton(stringTable[34]);
        close.addActionListener(new DialogCloser(dialog));
        pane.add(close, TextUtil.place(stringTable[6]));

        // Fit to content, limited to the available size
        dialog.pack();
        // pack first sizes the dialog to its content, then each dimension is cut down to the bound
        // from Flags.maxSize. A small dialog keeps its packed size, while a large one falls back
        // on the scroll pane.
        Dimension boundaries = Flags.maxSize(dialog);
        dialog.setSize(Math.min(boundaries.width, dialog.getWidth()), Math.min(boundaries.height, dialog.getHeight()));

        Flags.centerOn(dialog);
        dialog.setVisible(true);
    }

    public static int logDialog(Component parent, String title, String message, int optionType, int messageType, Icon icon) {
    	// The parent, option type, message type and icon are not used, and both branches return
    	// OK_OPTION without showing a dialog. Muted output prints the message before the title,
    	// which is the reverse of showMessage.
    	if (LogConsole.isMuted()) {
    		 System.out.println(message);
             System.out.println(title);
             System.out.println();
             return JOptionPane.OK_OPTION;
        }
    	
    	LogConsole.logBlankLine(LogLevel.INFO);
        LogConsole.refreshMenuAndLog(LogLevel.INFO, message);
        LogConsole.refreshMenuAndLog(LogLevel.INFO, title);
        LogConsole.logBlankLine(LogLevel.INFO);
    	return JOptionPane.OK_OPTION;
    }
    
    public static String formatDetail(String message, String detail) {
        return formatDetailWithTitle(message, detail);
    }

    public static String formatDetailWithTitle(String message, String detail) {
        // The current title from setTitle is appended after the detail, so while a title is set
        // every formatted detail ends with it.
        return message + stringTable[32] + detail + getTitle();
    }

    public static void reportFileError(String message, File f) {
        // The message joined with a translated suffix becomes the fault title, and the file's
        // absolute path becomes the details; f must be non-null.
        reportFault(message + stringTable[4] + TextUtil.translate(stringTable[10]) , f.getAbsolutePath());
    }

    public static void setMode(int mode) { DialogReporter.mode = mode; }
    public static int  getMode() { return mode; }
    /**
     * Maps the stored mode to the code that isRecentlyReported reads: mode 0 gives a non-zero
     * code, and any other mode, including the default, gives 0.
     */
    public static int  getModeCode() {  return (getMode() == 0) ? 0x17 : 0; }
    
 
/** Per-position masks for the encoded string table */
private static final int[] STRING_MASKS = {71, 19, 48, 63, 80, 43, 29};

private static final String[] stringTable;
static {
    // This block comes after STRING_MASKS in the source, so the masks are already set when
    // decodeStrings reads them.
    String[] strings = new String[35];
    // Every slot gets a value before decoding, so a slot that neither block reaches is still
    // non-null.
    Arrays.fill(strings, "");
    // The second block starts at the index the first block returned, so the two blocks fill
    // consecutive slots, each with its own first length and key.
    int count = decodeStrings("", 2, 52, strings, 0);
    decodeStrings("", 4, 89, strings, count);

    stringTable = strings;

}

/**
 * Decodes length-prefixed masked entries from data into out, starting at index count.
 * Returns the index after the last decoded entry.
 */
private static int decodeStrings(String data, int firstLength, int key, String[] out, int count) {
    int length = firstLength;
    // pos starts at -1 so the increment at the top of each pass lands on 0 for the first entry
    // and, on later passes, just past the length character.
    int pos = -1;
    while (data.length() > 0) {
        pos++;
        char[] chars = data.substring(pos, pos + length).toCharArray();
        for (int j = 0; j < chars.length; j++) {
            // Each character is XORed with the key combined with a mask that cycles every seven
            // positions within the entry, so the mask restarts at each entry.
            chars[j] = (char) (chars[j] ^ (key ^ STRING_MASKS[j % 7]));
        }
        out[count++] = new String(chars).intern();
        pos += length;
        // Reaching the end right after an entry stops decoding; otherwise the character at pos
        // holds the next entry's length. For example, with a first length of 2, characters 0 and 1
        // form the first entry, character 2 gives the next length, and that entry starts at 3.
        if (pos >= data.length()) {
            return count;
        }
        length = data.charAt(pos);
    }
    return count;
}

}
