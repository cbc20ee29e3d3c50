package app.tree;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The settings of a project: named values that the project's views, reports and evaluations read. A setting that is
 * not set reads as its default. The settings are written with the project and may be copied from another project.
 */
public class PreferencesEditor {
    /** Modes of the configuration store: every source allowed, or every source denied. */
    public static final int MODE_ALLOW = 1;
    public static final int MODE_DENY = 2;

    private static final String MODE = "mode";
    private static final String LEVEL = "level";
    private static final String COUNT = "count";
    private static final String SIZE = "size";
    private static final String ID = "id";
    private static final String CHAIN_MODE = "chainMode";
    private static final String PARENT_MODE = "parentMode";
    private static final String CHOICE = "choice";
    private static final String THEME = "theme";
    private static final String MESSAGE = "message";
    private static final String SEPARATOR = "separator";
    private static final String TITLES = "titles";
    private static final String LAST_PERIOD = "lastPeriod";
    private static final String PRECISION = "precision";
    private static final String ROW_LIMIT = "rowLimit";
    private static final String DECIMALS = "decimals";
    private static final String WIDTH = "width";
    private static final String FORMAT = "format";
    private static final String MEASURE = "measure";
    private static final String ENABLED = "enabled";
    private static final String FORCED = "forced";
    private static final String SUPPRESSED = "suppressed";
    private static final String BYPASSED = "bypassed";
    private static final String READ_ONLY = "readOnly";
    private static final String LOCKED = "locked";
    private static final String HIDDEN = "hidden";
    private static final String FILTERED = "filtered";
    private static final String FLAGGED = "flagged";
    private static final String THEME_MODE = "themeMode";
    private static final String FONT_SIZE = "fontSize";
    private static final String LAYOUT = "layout";
    private static final String SPEED = "speed";
    private static final String STYLE = "style";
    private static final String BOX = "box.";
    private static final String PAGE = "page";
    private static final String TWO_CHOICE = "twoChoice";
    private static final String MENU = "menu";
    private static final String FONT = "font";
    private static final String PLAIN = "plain";
    private static final String COLOR = "color";
    private static final String MODE_ON = "modeOn";
    private static final String TABLE = "table";
    private static final String ORDER = "orderSecond";
    private static final String WIDE = "wide";
    private static final String ALIGN = "align";
    private static final String CHECKED = "checked";
    private static final String YEAR = "year";
    private static final String EXPORT_CONTEXT = "exportContext";

    /**
     * Only settings that are set are kept, sorted by name, so writeTo writes its attributes in a
     * stable order and anything absent reads as its default.
     */
    private final Map<String, String> settings = new TreeMap<>();

    /** The settings of the given project; they start at their defaults. */
    public PreferencesEditor(Workspace workspace) {
    }

    /** Returns every setting to its default. */
    public void initDefaults() {
        // After this every getter returns its own default.
        this.settings.clear();
    }

    /** Sets one setting; a null value returns it to its default. */
    public void put(String name, String value) {
        // A null or empty name is ignored, so no attribute without a name is ever written.
        if (name == null || name.isEmpty()) {
            return;
        }
        if (value == null) {
            this.settings.remove(name);
        } else {
            this.settings.put(name, value);
        }
    }

    /**
     * A copy: changing the returned map does not change the settings.
     */
    public Map<String, String> getSettings() {
        return new TreeMap<>(this.settings);
    }

    /**
     * Keys and values become text through String.valueOf, so a null key becomes the setting named
     * "null"; a null value returns that setting to its default.
     */
    public void putSettings(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            this.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }

    /** Writes the settings that are set as attributes of the element the writer has open. */
    public void writeTo(CompactXmlWriter writer) {
        for (Map.Entry<String, String> e : this.settings.entrySet()) {
            writer.stringProperty(e.getKey(), e.getValue());
        }
    }

    public boolean isEmpty() {
        return this.settings.isEmpty();
    }

    /**
     * An unset setting, or text that is no integer after trimming such as "12a", reads as the
     * default.
     */
    private int getInt(String name, int defaultValue) {
        String value = this.settings.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Only "true" in any case, after trimming, reads true; any other set text, such as "yes" or
     * "1", reads false rather than the default.
     */
    private boolean getBoolean(String name, boolean defaultValue) {
        String value = this.settings.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getMode() {
        return this.getInt(MODE, 0);
    }

    public int mode() {
        return this.getMode();
    }

    /** Sets the mode from the flags a profile gives. */
    public void setFlags(int flags) {
        // The flags are stored unchanged as decimal text and read back by getMode.
        this.put(MODE, String.valueOf(flags));
    }

    public int getLevel() {
        return this.getInt(LEVEL, 0);
    }

    public int level() {
        return this.getLevel();
    }

    public int getCount() {
        return this.getInt(COUNT, 0);
    }

    public int count() {
        return this.getCount();
    }

    public int size() {
        return this.getInt(SIZE, 0);
    }

    public int getId() {
        return this.getInt(ID, 0);
    }

    public int getChainMode() {
        return this.getInt(CHAIN_MODE, 0);
    }

    public int getParentMode() {
        return this.getInt(PARENT_MODE, 0);
    }

    public int getChoiceIndex() {
        return this.getInt(CHOICE, 0);
    }

    public void setChoice(String choice) {
        this.put(CHOICE, choice);
    }

    /** The security level the project is set to; null while none is set. */
    public SecurityLevel getTheme() {
        return SecurityLevel.parse(this.settings.get(THEME));
    }

    public void setTheme(String code) {
        this.put(THEME, code);
    }

    public String getMessage() {
        String message = this.settings.get(MESSAGE);
        // An unset message reads as empty text, never null.
        return message == null ? "" : message;
    }

    /** The separator of the fields in the project's delimited text files. */
    public char getSeparator() {
        String value = this.settings.get(SEPARATOR);
        // An empty value counts as unset; of a longer value only the first character counts, so
        // ";;" gives ';'.
        return value == null || value.isEmpty() ? TextUtil.defaultSeparator() : value.charAt(0);
    }

    /** The separator that delimited text files are read with. */
    public char getOptions() {
        return this.getSeparator();
    }

    /** Whether a title matches the pattern of the titles set to be shown; none matches while no pattern is set. */
    public boolean matchesTitle(String title) {
        String pattern = this.settings.get(TITLES);
        if (title == null || pattern == null) {
            return false;
        }
        try {
            // Pattern.matches needs the whole title to match, not a part; a pattern that does not
            // compile matches nothing instead of throwing.
            return Pattern.matches(pattern, title);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** The most periods that a report can be asked for (see {@link #getLastPeriod()}). */
    private static final int PERIODS = 100;

    /** The names of the periods a report covers, by index: the period's number, counted from one. */
    public static Vector<String> getPeriodNames() {
        Vector<String> names = new Vector<>();
        // Gives "1" to "100", so index i holds period i + 1.
        for (int i = 1; i <= PERIODS; i++) {
            names.add(String.valueOf(i));
        }
        return names;
    }

    public int getLastPeriod() {
        return this.getInt(LAST_PERIOD, 0);
    }

    public int getPrecision() {
        return this.getInt(PRECISION, 0);
    }

    public int getRowLimit() {
        return this.getInt(ROW_LIMIT, 0);
    }

    public int getDecimals() {
        return this.getInt(DECIMALS, 0);
    }

    public int getWidth() {
        return this.getInt(WIDTH, 0);
    }

    public int getFormatIndex() {
        return this.getInt(FORMAT, 0);
    }

    public int getMeasureCode() {
        return this.getInt(MEASURE, 0);
    }

    public boolean isEnabled() {
        // The one flag that defaults to true while unset.
        return this.getBoolean(ENABLED, true);
    }

    public boolean isForced() {
        return this.getBoolean(FORCED, false);
    }

    public boolean isSuppressed() {
        return this.getBoolean(SUPPRESSED, false);
    }

    public boolean isBypassed() {
        return this.getBoolean(BYPASSED, false);
    }

    public boolean isReadOnly() {
        return this.getBoolean(READ_ONLY, false);
    }

    /** Whether the project's items are hidden from its windows until the store is built anew. */
    public boolean isHidden() {
        return this.getBoolean(HIDDEN, false);
    }

    public boolean isLocked() {
        return this.getBoolean(LOCKED, false);
    }

    public boolean isFiltered() {
        return this.getBoolean(FILTERED, false);
    }

    public boolean isFlagged() {
        return this.getBoolean(FLAGGED, false);
    }

    /** The names of the choices of the choice setting: the standards that a project can follow. */
    public static String[] getItems() {
        // The names follow the enum's declaration order, so a choice index read back depends on
        // that order.
        ComplianceStandard[] standards = ComplianceStandard.values();
        String[] names = new String[standards.length];
        for (int i = 0; i < standards.length; i++) {
            names[i] = standards[i].name();
        }
        return names;
    }

    // The options of OptionsPanel: a choice is kept as the code its buttons stand for (see OptionsPanel).

    public int getThemeMode() {
        // A setting of its own, apart from the security level that getTheme reads.
        return this.getInt(THEME_MODE, 0);
    }

    public void setThemeMode(int mode) {
        this.put(THEME_MODE, String.valueOf(mode));
    }

    /**
     * Reads the font size setting, not the one that size() reads.
     */
    public int getSize() {
        return this.getInt(FONT_SIZE, 0);
    }

    /**
     * The code is stored as given; text that is no integer later reads as 0.
     */
    public void setSize(String code) {
        this.put(FONT_SIZE, code);
    }

    public int getLayout() {
        return this.getInt(LAYOUT, 0);
    }

    public void setLayout(String code) {
        this.put(LAYOUT, code);
    }

    /**
     * An unset or non-numeric speed reads as 0 and so as fast; a code other than 0, 1 or 2 makes
     * all three speed tests false.
     */
    public boolean isSpeedFast() {
        return this.getInt(SPEED, 0) == 0;
    }

    public boolean isSpeedMedium() {
        return this.getInt(SPEED, 0) == 1;
    }

    public boolean isSpeedSlow() {
        return this.getInt(SPEED, 0) == 2;
    }

    public void setSpeed(String code) {
        this.put(SPEED, code);
    }

    public int getStyle() {
        return this.getInt(STYLE, 0);
    }

    public void setStyle(String code) {
        this.put(STYLE, code);
    }

    /** Whether the record of the given name is ticked. */
    public boolean isBoxSelected(String name) {
        // Each record is a setting of its own, named "box." followed by the record's name, so
        // "alpha" is kept as "box.alpha".
        return this.getBoolean(BOX + name, false);
    }

    public void setBoxSelected(String name, boolean selected) {
        this.put(BOX + name, String.valueOf(selected));
    }

    public int getPage() {
        return this.getInt(PAGE, 0);
    }

    public void setPage(String code) {
        this.put(PAGE, code);
    }

    /** Sets the separator of the fields of delimited text files (see getSeparator). */
    public void setCharacter(char separator) {
        // Stored as one character, which getSeparator reads back.
        this.put(SEPARATOR, String.valueOf(separator));
    }

    public int getTwoChoice() {
        return this.getInt(TWO_CHOICE, 0);
    }

    public void setTwoChoice(int choice) {
        this.put(TWO_CHOICE, String.valueOf(choice));
    }

    public int getMenu() {
        return this.getInt(MENU, 0);
    }

    public void setMenu(String code) {
        this.put(MENU, code);
    }

    public int getFont() {
        return this.getInt(FONT, 0);
    }

    public void setFont(String code) {
        this.put(FONT, code);
    }

    public int getPlain() {
        return this.getInt(PLAIN, 0);
    }

    public void setPlain(int code) {
        this.put(PLAIN, String.valueOf(code));
    }

    public int getColor() {
        return this.getInt(COLOR, 0);
    }

    public void setColor(int code) {
        this.put(COLOR, String.valueOf(code));
    }

    public boolean isModeOn() {
        return this.getBoolean(MODE_ON, false);
    }

    public void setModeOn(boolean on) {
        this.put(MODE_ON, String.valueOf(on));
    }

    public int getTable() {
        return this.getInt(TABLE, 0);
    }

    public void setTable(String code) {
        this.put(TABLE, code);
    }

    public void setFlagged(boolean flagged) {
        this.put(FLAGGED, String.valueOf(flagged));
    }

    /**
     * Kept under the name "orderSecond".
     */
    public boolean isOrderSecond() {
        return this.getBoolean(ORDER, false);
    }

    public void setOrderSecond(boolean second) {
        this.put(ORDER, String.valueOf(second));
    }

    public int getWide() {
        return this.getInt(WIDE, 0);
    }

    public void setWide(String code) {
        this.put(WIDE, code);
    }

    public int getAlign() {
        return this.getInt(ALIGN, 0);
    }

    public void setAlign(String code) {
        this.put(ALIGN, code);
    }

    public boolean isChecked() {
        return this.getBoolean(CHECKED, false);
    }

    public void setChecked(boolean checked) {
        this.put(CHECKED, String.valueOf(checked));
    }

    public int getYear() {
        return this.getInt(YEAR, 0);
    }

    public void setYear(String code) {
        this.put(YEAR, code);
    }

    /** How the windows show values (MainWindow3's mode menu): maturity levels unless another mode is set. */
    public ExportContext getExportContext() {
        // Matched by exact constant name, case counts; unset or unknown text gives MATURITY.
        String value = this.settings.get(EXPORT_CONTEXT);
        for (ExportContext mode : ExportContext.values()) {
            if (mode.name().equals(value)) {
                return mode;
            }
        }
        return ExportContext.MATURITY;
    }

    public void setMode(ExportContext mode) {
        // A null mode returns the setting to its default, maturity levels.
        this.put(EXPORT_CONTEXT, mode == null ? null : mode.name());
    }
}
