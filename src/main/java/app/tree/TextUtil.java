package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.filechooser.FileSystemView;

/**
 * The program's texts, settings, folders and window owners.
 * <p>
 * Texts: the translating members take a text of a string table, look up its translation (Localizer) and return it,
 * or the text itself where there is none; a null text is no text and gives "". Settings: the program's settings are
 * given at its start (java -Dkey=value); lookup and its kin return a setting, or null where it is not set.
 */
public final class TextUtil {

    /** Backgrounds of the even and the odd rows of tables and trees. */
    public static final Color[] stripeColors = { Color.WHITE, new Color(240, 240, 245) };
    /**
     * Four names for one array, so a change to one of its elements shows through all four.
     */
    public static final Color[] STRIPE_COLORS = stripeColors;
    public static final Color[] rowColors = stripeColors;
    public static final Color[] rowBackgrounds = stripeColors;
    /** Background of a cell that holds no value. */
    public static final Color blankColor = Color.LIGHT_GRAY;
    public static final Color defaultBackground = Color.WHITE;

    /** How dates are written, read and shown. */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared formatter serves every caller.
     */
    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(DATE_PATTERN);
    public static final DateTimeFormatter DATE_FORMAT = dateFormat;

    /**
     * One owner frame per screen; a plain map with no locking, and its frames are never removed.
     */
    private static final Map<GraphicsConfiguration, JFrame> owners = new HashMap<>();

    /* Opaque guard that the loops of the program test; it is set only on paths that are never taken. */
    private static TextUtil[] guards;

    private TextUtil() {
    }

    // ---- texts

    public static String translate(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Localizer.translate(text);
        } catch (LinkageError tablesNotLoaded) {
            // Localizer cannot load while its string table is empty: the text stays as it is.
            return text;
        }
    }

    public static String translate(String text, TextCase textCase) {
        return changeCase(translate(text), textCase);
    }

    public static String changeCase(String text, TextCase textCase) {
        int i;
        // Null, empty text and a null case all return the text unchanged.
        if (text == null) {
            return text;
        }
        if (text.length() == 0) {
            return text;
        }
        if (textCase == null) {
            return text;
        }
        switch (textCase) {
            case Lower:
                // Lower and Upper use the default locale, so the same text can come out
                // differently under another locale.
                return text.toLowerCase();
            case Upper:
                return text.toUpperCase();
            case Sentence:
                // Only the first character is raised: "hELLO wORLD" gives "Hello world".
                char[] sentence_c = text.toCharArray();
                sentence_c[0] = Character.toUpperCase(sentence_c[0]);
                for (i = 1; i < sentence_c.length; i++) {
                    sentence_c[i] = Character.toLowerCase(sentence_c[i]);
                }
                return new String(sentence_c);
            case Title:
                // Each letter after a character that is neither a letter nor a digit is raised:
                // "o'neil-smith x2" gives "O'Neil-Smith X2".
                boolean uppercase = true;
                char[] title_c = text.toCharArray();
                for (i = 0; i < title_c.length; i++) {
                    if (uppercase) {
                        title_c[i] = Character.toUpperCase(title_c[i]);
                    } else {
                        title_c[i] = Character.toLowerCase(title_c[i]);
                    }
                    uppercase = !Character.isLetterOrDigit(title_c[i]);
                }
                return new String(title_c);
            default:
                return text;
        }
    }

    /** The translated pattern, filled in with the arguments. */
    public static String format(String pattern, Object... args) {
        // The pattern is translated before it is filled, so a translation that adds a specifier
        // throws MissingFormatArgumentException; arguments left unused are ignored.
        return String.format(translate(pattern), args);
    }

    public static String format(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    /** The translation with its first letter in upper case. */
    public static String capitalize(String text) {
        String s = translate(text);
        // Only the first character changes; the rest keeps the translation's case, unlike
        // TextCase.Sentence.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String localize(String text) {
        return translate(text);
    }

    public static String localize(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String getText(String text) {
        return translate(text);
    }

    public static String label(String text) {
        return translate(text);
    }

    public static String label(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String getLabel(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String plain(String text) {
        return translate(text);
    }

    public static String applyPlain(String text) {
        return translate(text);
    }

    public static String get(String text) {
        return translate(text);
    }

    public static String get(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String text(String text) {
        return translate(text);
    }

    public static String resolve(String text) {
        return translate(text);
    }

    public static String message(String text) {
        return translate(text);
    }

    public static String getMessage(String text) {
        return translate(text);
    }

    public static String getString(String text) {
        return translate(text);
    }

    public static String localizeKey(String text) {
        return translate(text);
    }

    public static String localizeRaw(String text) {
        return translate(text);
    }

    public static String raw(String text) {
        return translate(text);
    }

    public static String clean(String text) {
        return translate(text);
    }

    public static String normalize(String text) {
        return translate(text);
    }

    public static String quote(String text) {
        return translate(text);
    }

    public static String localizeWords(String text) {
        return translate(text);
    }

    public static String menuText(String text) {
        return translate(text);
    }

    public static String lookupTitle(String text) {
        return translate(text, TextCase.Title);
    }

    public static String styled(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String localizeAs(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String applyCase(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String apply(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String formatText(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String toCase(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String convertCase(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String cased(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String localizeCased(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String lookupCased(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String getCasedText(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String translateWithCase(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    public static String sentence(String text, TextCase textCase) {
        return translate(text, textCase);
    }

    /**
     * A call whose second argument is a TextCase takes formatText(String, TextCase), not this
     * varargs form.
     */
    public static String formatText(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String formatMessage(String pattern, Object... args) {
        return format(pattern, args);
    }

    public static String formatLocalized(String pattern, Object... args) {
        return format(pattern, args);
    }

    /** Whether the text holds a part in square brackets. */
    public static boolean hasBrackets(String text) {
        int open = text == null ? -1 : text.indexOf('[');
        // The ']' has to follow the first '[': "a]b[c]" has brackets, "a]b[" has none. Null has
        // none.
        return open >= 0 && text.indexOf(']', open) > open;
    }

    /** The part of the text between '[' and ']', or the whole text where it has none. */
    public static String bracketContent(String text) {
        // The first '[' and the first ']' after it: "x [a] [b]" gives "a"; null gives null.
        return hasBrackets(text) ? text.substring(text.indexOf('[') + 1, text.indexOf(']', text.indexOf('['))) : text;
    }

    /** The hint shown in an empty date field: the pattern that dates are written in. */
    public static String defaultMessage() {
        return DATE_PATTERN;
    }

    /** The title of the message on a date that cannot be read tells the pattern it should follow. */
    public static String getDateErrorTitle() {
        return DATE_PATTERN;
    }

    // ---- settings

    public static String lookup(String key) {
        // Null or empty keys give null, since System.getProperty throws on them.
        return key == null || key.isEmpty() ? null : System.getProperty(key);
    }

    public static String lookupOrDefault(String key, String defaultValue) {
        String value = lookup(key);
        return value == null ? defaultValue : value;
    }

    public static String getProperty(String key) {
        return lookup(key);
    }

    public static String getSetting(String key) {
        return lookup(key);
    }

    public static String readValue(String key) {
        return lookup(key);
    }

    public static String valueFor(String key) {
        return lookup(key);
    }

    /** The setting as it is shown in a message. */
    public static String describe(String key) {
        // A setting that is not set shows as "key=null".
        return key + '=' + lookup(key);
    }

    /** The separator of the fields of a CSV file where no project gives one: ';' where ',' writes decimals. */
    public static char defaultSeparator() {
        // Reads the default format locale: German, with its decimal comma, gets ';'; English gets
        // ','.
        return java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',' ? ';' : ',';
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = lookup(key);
        // Only "true" in any case, after trimming, is true; any other set text, such as "yes" or
        // "1", gives false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static boolean matchesFlag(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static boolean parseFlag(String key) {
        return getBoolean(key, false);
    }

    public static boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    public static boolean isLogEnabled(String key) {
        return getBoolean(key, false);
    }

    public static boolean hasFlag(String key) {
        return getBoolean(key, false);
    }

    public static boolean hasValue(String key) {
        return getBoolean(key, false);
    }

    public static boolean containsText(String key, String text) {
        String value = lookup(key);
        return value != null && text != null && value.contains(text);
    }

    /** The setting as a count, or -1 where it is not set to one. */
    public static int parseCount(String key) {
        try {
            // An unset key (trim on null) and text that is not a number, or is too large for an
            // int, both end in the catch; a setting of "-1" reads the same as none.
            return Integer.parseInt(lookup(key).trim());
        } catch (RuntimeException notACount) {
            return -1;
        }
    }

    public static Set<String> allKeys() {
        // Only properties whose key and value are both strings are listed.
        return System.getProperties().stringPropertyNames();
    }

    /** The settings by name, each with the text it is set to. */
    public static Map<String, String> getMessages() {
        Map<String, String> messages = new HashMap<>();
        for (String key : allKeys()) {
            messages.put(key, lookup(key));
        }
        return messages;
    }

    public static Properties getBundle() {
        // The system's own properties object, so a change made through it changes the settings
        // themselves; loadProperties gives a copy.
        return System.getProperties();
    }

    public static Properties loadProperties() {
        Properties copy = new Properties();
        copy.putAll(System.getProperties());
        return copy;
    }

    /** The Java version the program runs on, as feature * 100 + interim. */
    public static int getRuntimeVersion() {
        // Java 17.0.2 gives 1700: the update number (the 2) is left out.
        return Runtime.version().feature() * 100 + Runtime.version().interim();
    }

    /** The program's version, as major * 100 + minor. */
    public static int versionCode() {
        // Version 2.15 gives 2 * 100 + 15 = 215.
        return Versions.getMajor() * 100 + Versions.getMinor();
    }

    // ---- folders and resources

    /** Where the program's code was loaded from (its jar). */
    public static String currentPath() {
        try {
            // Run from a jar this is the jar file, run from class folders the folder itself; any
            // failure falls back to the working folder.
            return new File(TextUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception unknown) {
            return System.getProperty("user.dir");
        }
    }

    /** The folder the program is installed in. */
    public static File getBaseDir() {
        File code = new File(currentPath());
        // A jar gives the folder it lies in; a class folder is taken as it is.
        return code.isDirectory() ? code : code.getAbsoluteFile().getParentFile();
    }

    public static File getBaseDirectory() {
        return getBaseDir();
    }

    public static File getLibraryDir() {
        return getBaseDir();
    }

    public static File getDataDirectory() {
        return getBaseDir();
    }

    public static File getHomeDir() {
        return new File(System.getProperty("user.home"));
    }

    public static File getWorkDir() {
        return new File(System.getProperty("user.dir"));
    }

    /** The folder that file choosers open in first. */
    public static File getDefaultDir() {
        return FileSystemView.getFileSystemView().getDefaultDirectory();
    }

    public static File getDefaultDirectory() {
        return getDefaultDir();
    }

    public static ImageIcon loadIcon(String name) {
        // A name without a leading '/' is looked up beside this class's package; a resource that
        // is not found gives null, not an empty icon.
        URL url = name == null ? null : TextUtil.class.getResource(name);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * Whether the file name ends with the ending that a text of a string table names. A text that is empty, as every
     * text is while the tables are empty, names no ending, so that no file is taken for that kind.
     */
    public static boolean hasEnding(String name, String ending) {
        // Case counts: "A.CSV" does not end with ".csv".
        return !ending.isEmpty() && name.endsWith(ending);
    }

    // ---- windows and actions

    /**
     * The border layout place that a text of a string table names. A text that names no place, as every text does
     * while the tables are empty, gives the default place, the centre.
     */
    public static String place(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static JFrame createFrame(String title, GraphicsConfiguration gc) {
        return new JFrame(title, gc);
    }

    public static JFrame createFrame(GraphicsConfiguration gc) {
        return createFrame(null, gc);
    }

    public static JFrame frame(String title, GraphicsConfiguration gc) {
        return createFrame(title, gc);
    }

    /**
     * An owner for the dialogs shown on the screen of gc: an invisible frame in the middle of that screen, so that
     * the dialogs come up there. No screen (null) gives no owner.
     */
    public static JFrame frameFor(GraphicsConfiguration gc) {
        // A headless environment has no screen, and creating a JFrame there would throw
        // HeadlessException.
        if (gc == null || GraphicsEnvironment.isHeadless()) {
            return null;
        }
        // The frame is made on first use for a screen and returned again afterwards; it is never
        // shown or disposed here.
        return owners.computeIfAbsent(gc, screen -> {
            JFrame owner = new JFrame(screen);
            Rectangle r = screen.getBounds();
            // The middle of the screen: a 1920x1080 screen at x = 1920 gives the point (2880,
            // 540).
            owner.setLocation(r.x + r.width / 2, r.y + r.height / 2);
            return owner;
        });
    }

    public static JFrame getFrame(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame ownerFrame(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame ownerFor(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame parentOf(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame createParent(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame getDialogParent(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame getChooserParent(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame componentFor(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    public static JFrame forConfiguration(GraphicsConfiguration gc) {
        return frameFor(gc);
    }

    /** The screen of the component an event came from. */
    public static GraphicsConfiguration configurationOf(EventObject event) {
        Object source = event == null ? null : event.getSource();
        // Events with no source, or a source that is not a component, give null, which frameFor
        // turns into no owner.
        return source instanceof Component ? ((Component) source).getGraphicsConfiguration() : null;
    }

    public static GraphicsConfiguration eventText(EventObject event) {
        return configurationOf(event);
    }

    public static GraphicsConfiguration textOf(EventObject event) {
        return configurationOf(event);
    }

    public static GraphicsConfiguration fromEvent(EventObject event) {
        return configurationOf(event);
    }

    /** Gives the action its icon (a resource), its name and its tool tip (the name where none is given). */
    public static void initAction(Action action, String icon, String name, String toolTip) {
        if (icon != null) {
            // A resource that is not found stores a null icon, which clears any icon the action
            // had; a null icon name leaves it alone.
            action.putValue(Action.SMALL_ICON, loadIcon(icon));
        }
        action.putValue(Action.NAME, name);
        // Without a tool tip the name is shown as the tool tip.
        action.putValue(Action.SHORT_DESCRIPTION, toolTip == null ? name : toolTip);
    }

    /** Names the action with the translation of the text. */
    public static void initAction(Action action, String text) {
        // This form translates its text; the four-argument form takes the name exactly as given.
        initAction(action, null, translate(text), null);
    }

    public static void setActionName(Action action, String icon, String name, String toolTip) {
        initAction(action, icon, name, toolTip);
    }

    public static void applyTexts(Action action, String icon, String name, String toolTip) {
        initAction(action, icon, name, toolTip);
    }

    public static void setActionName(Action action, String text) {
        initAction(action, text);
    }

    public static void configure(Action action, String text) {
        initAction(action, text);
    }

    public static void applyText(Action action, String text) {
        initAction(action, text);
    }

    public static void localize(Action action, String text) {
        initAction(action, text);
    }

    /** Gives the action the name of no text: it shows what its owner puts beside it. */
    public static void localize(Action action) {
        // A null text translates to "", so the name and tool tip are both set empty.
        initAction(action, null);
    }

    // ---- the opaque guard

    public static TextUtil[] getInstance() {
        // Every getter below returns, and every one-argument setter further down replaces, the one
        // guards array.
        return guards;
    }

    public static TextUtil[] current() {
        return guards;
    }

    public static TextUtil[] getCurrent() {
        return guards;
    }

    public static TextUtil[] getPending() {
        return guards;
    }

    public static TextUtil[] hasPending() {
        return guards;
    }

    public static TextUtil[] pendingMessage() {
        return guards;
    }

    public static TextUtil[] getActive() {
        return guards;
    }

    public static TextUtil[] getSession() {
        return guards;
    }

    public static TextUtil[] getCache() {
        return guards;
    }

    public static TextUtil[] getOverride() {
        return guards;
    }

    public static TextUtil[] findOverride() {
        return guards;
    }

    public static TextUtil[] defaultValue() {
        return guards;
    }

    public static TextUtil[] getDefaultValue() {
        return guards;
    }

    public static TextUtil[] getValue() {
        return guards;
    }

    public static TextUtil[] getMarkers() {
        return guards;
    }

    public static void check(TextUtil[] value) {
        guards = value;
    }

    public static void reserve(TextUtil[] value) {
        guards = value;
    }

    public static void verify(TextUtil[] value) {
        guards = value;
    }

    public static void verifyAll(TextUtil[] value) {
        guards = value;
    }

    public static void clear(TextUtil[] value) {
        guards = value;
    }

    public static void initialize(TextUtil[] value) {
        guards = value;
    }

    public static void mark(TextUtil[] value) {
        guards = value;
    }

    public static void prepare(TextUtil[] value) {
        guards = value;
    }

    public static void touch(TextUtil[] value) {
        guards = value;
    }

    public static void setHelpers(TextUtil[] value) {
        guards = value;
    }

    public static void setInstances(TextUtil[] value) {
        guards = value;
    }

    public static void setMarkers(TextUtil[] value) {
        guards = value;
    }

    /** The level bits (1 shown, 4 enforced, 8 locked) that a configuration starts with for PILAR: shown and enforced. */
    public static int getPilarLevel() {
        // 5 = 1 (shown) + 4 (enforced), with 8 (locked) left off.
        return 5;
    }

    /** The level bits that a configuration starts with for NIST: neither shown nor enforced. */
    public static int getNistLevel() {
        return 0;
    }

    /** The least rank that a pricing candidate's base amount needs to be kept: every rank. */
    public static int getMinRank() {
        return 0;
    }

    /** The least fee, in percent, that a pricing candidate needs to be kept: any fee at all. */
    public static double getMinIndex() {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so a fee of
        // exactly 0 is below it.
        return Double.MIN_VALUE;
    }

    /**
     * The definition files that are loaded from the data file's folder, as pairs of kind and path: the setting
     * definitions, "kind=path" pairs separated by ';'.
     */
    public static java.util.List<String[]> getSpecs() {
        // "csv=a.csv; xml = b.xml" gives the pairs ("csv", "a.csv") and ("xml", "b.xml").
        return pairsOf(lookup("definitions"));
    }

    /** The "name=value" pairs of a setting's text, separated by ';', each part trimmed; none for no text. */
    private static java.util.List<String[]> pairsOf(String value) {
        java.util.List<String[]> pairs = new java.util.ArrayList<>();
        if (value != null) {
            for (String pair : value.split(";")) {
                int at = pair.indexOf('=');
                // A part with no '=', or one that starts with it, is skipped; only the first '='
                // splits, so "k=a=b" gives k and "a=b", and "k=" gives k and "".
                if (at > 0) {
                    pairs.add(new String[] { pair.substring(0, at).trim(), pair.substring(at + 1).trim() });
                }
            }
        }
        return pairs;
    }

    /** The names of the catalogs that are not offered: the setting catalogs.hidden, a list separated by ','. */
    public static java.util.List<String> getDefaultNames() {
        String value = lookup("catalogs.hidden");
        return value == null ? java.util.Collections.emptyList() : Splitter.split(value, ',');
    }

    /** A further name for the alias tag (the setting alias.name), null where none is set. */
    public static String findAlias() {
        return lookup("alias.name");
    }

    /** The text of the alias tag where a further name is set for it (the setting alias.text). */
    public static String aliasValue() {
        return lookup("alias.text");
    }

    /** The records a project starts with, each "[name] subtitle" (the setting records, a list separated by ';'). */
    public static java.util.List<String> loadNames() {
        String value = lookup("records");
        return value == null ? java.util.Collections.emptyList() : Splitter.split(value, ';');
    }

    /**
     * The record files that the main window offers, each with the catalogue (an alias) that its records belong to:
     * the setting record.files, "alias=path" pairs separated by ';'; null where none are set.
     */
    static FileRecordList fileRecords() {
        String value = lookup("record.files");
        // Unset gives null, while a set text with no valid pair gives an empty list.
        if (value == null) {
            return null;
        }
        FileRecordList records = new FileRecordList();
        for (String[] pair : pairsOf(value)) {
            File file = new File(pair[1]);
            String name = file.getName();
            // Only the last ending is dropped: "risks.v2.csv" gives "risks.v2"; a name that starts
            // with '.' is kept whole.
            String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            records.add(new FileRecord(records.count(), file, title, pair[0]));
        }
        return records;
    }

    /** The specification version of the Java platform the program runs on, which a project records when saved. */
    public static String getStatus() {
        // "17" on Java 17, but "1.8" on Java 8.
        return System.getProperty("java.specification.version");
    }

    /** A data file that can't be written is still read: the log tells that changes can't be kept in it. */
    public static void ensureFile(File file, GraphicsConfiguration gc) {
        // A file that does not exist cannot be written either, so it also logs the warning.
        if (!file.canWrite()) {
            LogConsole.refreshMenuAndLog(LogLevel.WARNING, file.getPath());
        }
    }
}
