/*
 * Holds per-axis values for one module and threat pair, along with a style measure, an optional
 * fallback adjustment and a file handler. Values live in an array sized by NameRegistry.count() at
 * construction and indexed by CatalogKey.getIndex(); when an evaluator is set, getValue computes
 * from it instead of reading the array. saveState and restoreState keep one backup of style,
 * values and fallback so an edit can be rolled back. save writes the pair and its non-empty values
 * through a CompactXmlWriter, and static helpers format, serialize and test single Scope2 values.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FlagSnapshot {

    ModuleNode owner;

    ThreatEntry key;

    private PlanNode evaluator;

    /**
     * Starts as ZERO; setStyle never stores null, but setStyleRaw can.
     */
    private Measure style = Measure.ZERO;

    /**
     * One slot per registered name, filled with Scope2.UNSET at construction; its length never
     * changes after that.
     */
    private final Scope2[] values;

    /**
     * Null means getFallback falls back to the project's first stat entry.
     */
    private Adjustment fallback = null;

    private Measure savedStyle;

    /**
     * Allocated by the first saveState and reused by later ones.
     */
    private Scope2[] savedValues;

    private Adjustment savedFallback;

    private String description;

    /**
     * Cached hash where 0 means not yet computed; reset() clears it.
     */
    private int hash;

    private boolean flagged;

    private List<FlagSnapshot> children;

    private FileSet handler;

    /**
     * Only one level of backup exists, so a second call overwrites the first; the values are
     * copied because the setters change the array in place.
     */
    void saveState() {
        savedStyle = style;
        if (savedValues == null) {
            savedValues = new Scope2[values.length];
        }
        System.arraycopy(values, 0, savedValues, 0, values.length);
        savedFallback = fallback;
    }

    /**
     * If saveState was never called, values stay as they are, but style and fallback are set to
     * the still-null saved fields.
     */
    void restoreState() {
        style = savedStyle;
        if (savedValues != null) {
            System.arraycopy(savedValues, 0, values, 0, savedValues.length);
        }
        fallback = savedFallback;
    }

    /**
     * Every axis starts as UNSET rather than null.
     */
    public FlagSnapshot(ModuleNode owner, ThreatEntry key) {
        this.owner = owner;
        this.key = key;
        values = new Scope2[NameRegistry.count()];
        Arrays.fill(values, Scope2.UNSET);
    }

    /**
     * Values get a new array, so later edits to one snapshot do not reach the other; evaluator,
     * description, hash and children are not copied, and a null handler on the source is logged.
     */
    public FlagSnapshot(FlagSnapshot other) {
        owner = other.owner;
        key = other.key;
        flagged = other.flagged;
        style = other.style;
        values = new Scope2[other.values.length];
        System.arraycopy(other.values, 0, values, 0, values.length);
        fallback = other.fallback;
        handler = other.handler;
        if (handler == null) {
            DebugLog.logPair(MESSAGES[10], (Object) MESSAGES[0]);
        }
    }

    public Measure getStyle() {
        return style;
    }

    /**
     * A set evaluator overrides the stored values, so a score of 0.25 yields index 25; an index
     * outside the array yields null instead of an exception.
     */
    public Scope2 getValue(CatalogKey axis) {
        int index = axis.getIndex();
        if (evaluator != null) {
            return Scope2.ofIndex((int)(evaluator.computeScore(axis, -1) * 100));
        }
        try {
            return values[index];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null both when the value is missing and when getValue throws.
     */
    public DayCount getValueKind(CatalogKey axis) {
        try {
            return getValue(axis).getKind();
        } catch (Exception e) {
            return null;
        }
    }

    public Quantity getValueNumeric(CatalogKey axis) {
        try {
            return getValue(axis).getExtent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolved on each call, so it follows changes to the project's stats until a fallback is set.
     */
    public Adjustment getFallback() {
        if (fallback == null) {
            return owner.project.getStats().first();
        } else {
            return fallback;
        }
    }

    /**
     * Null is replaced by Measure.ZERO; values above 1000 are logged but still stored.
     */
    public void setStyle(Measure style) {
        if (style == null) {
            style = Measure.ZERO;
        }
        if (style.value() > 1000) {
            DebugLog.logPair(MESSAGES[2],style.value());
        }
        this.style = style;
    }

    /**
     * The day count is wrapped with Scope2.of; a null axis is reported to the log console.
     */
    public void setValue(CatalogKey axis, DayCount val) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (axis == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR,MESSAGES[7]);
            if (!unflagged) {
                return;
            }
        }
        values[axis.getIndex()] = Scope2.of(val);
    }

    public void setCellValue(CatalogKey axis, Scope2 value) {
        values[axis.getIndex()] = value;
    }

    public void setFallback(Adjustment fallback) {
        this.fallback = fallback;
    }

    /**
     * Unlike setStyle there is no ZERO default: BLANK is turned into null, which writeStyle then
     * leaves out.
     */
    public void setStyleRaw(Measure style) {
        this.style = (style == Measure.BLANK) ? null : style;
    }

    /**
     * Copies this.values.length entries, so the source must be at least that long and any extra
     * entries are ignored.
     */
    void setAllValues(Scope2[] values) {
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }

    /**
     * DayCount.NONE is turned into null before wrapping, so this clears the axis instead of
     * storing NONE.
     */
    public void setValueClearing(CatalogKey axis, DayCount val) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (val == DayCount.NONE) {
            val = null;
        }
        if (axis == null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR,MESSAGES[6]);
            if (!unflagged) {
                return;
            }
        }
        values[axis.getIndex()] = Scope2.of(val);
    }

    /**
     * A value of kind NONE is stored as null, which writeFields then skips.
     */
    void setCellValueChecked(CatalogKey axis, Scope2 value) {
        if (value != null && value.getKind() == DayCount.NONE) {
            value = null;
        }
        values[axis.getIndex()] = value;
    }

    public void setFallbackRaw(Adjustment fallback) {
        this.fallback = fallback;
    }

    /**
     * The text lives in the project's zones keyed by owner and key, not in this object.
     */
    public String getText() {
        return owner.project.getZones().getText(owner, key);
    }

    public void setText(String text) {
        owner.project.getZones().setText(owner, key, text);
    }

    void save(CompactXmlWriter jw, boolean allFields) {
        // Only items still contained in the project are written
        if (owner == null || !owner.project.containsTab(owner)) {
            return;
        }
        writeFields(jw, allFields);
    }

    /**
     * Writes owner name, key name, style and fallback, then one nested object per registry entry
     * whose value is neither null nor of kind NONE, holding the axis' first alias and the cell
     * data.
     */
    private void writeFields(CompactXmlWriter jw, boolean allFields) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        jw.name(MESSAGES[14]);
        jw.objectProperty("", owner.formatName(allFields));
        jw.stringProperty("", key.getName());
        boolean broken = unflagged;
        writeStyle(jw);
        if (fallback != null) {
            jw.objectProperty("", fallback.getLabel());
        }
        for (CatalogKey axis : NameRegistry.getEntries()) {
            int idx = axis.getIndex();
            Scope2 v = values[idx];
            if (broken) {
                return;
            }
            if (v == null && !broken || v.getKind() == DayCount.NONE && !broken) {
                continue;
            }
            jw.name(MESSAGES[12]);
            jw.stringProperty(MESSAGES[5],axis.getFirstAlias());
            if (v.getKind() != null) {
                writeCell(jw, v);
            }
            if (v.getExtent() != null) {
                v.getExtent().write(jw);
            }
            jw.endObject();
            if (broken) {
                break;
            }
        }
        jw.endObject();
    }

    /**
     * A null style, as set by setStyleRaw(BLANK), is left out of the output.
     */
    private void writeStyle(CompactXmlWriter jw) {
        if (style == null) {
            return;
        }
        jw.objectProperty("", style.value());
    }

    /**
     * Built once and cached in description; reset() clears it so a reused instance builds it
     * again.
     */
    @Override
    public String toString() {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (description == null) {
            if (evaluator == null) {
                description = String.format(MESSAGES[9], owner.getName(), key.getName());
                if (unflagged) {
                    description = String.format(MESSAGES[8], owner.getName(), evaluator, key.getName());
                }
            } else {
                description = String.format(MESSAGES[8], owner.getName(), evaluator, key.getName());
            }
        }
        return description;
    }

    /**
     * Reuses this instance for another pair, dropping the cached hash, children and description
     * tied to the old pair; values, style and fallback are kept.
     */
    FlagSnapshot reset(ModuleNode owner, ThreatEntry key) {
        this.owner = owner;
        this.key = key;
        this.hash = 0;
        this.children = null;
        this.description = null;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FlagSnapshot other = (FlagSnapshot)obj;
        // Values, style and fallback take no part in equality, so two snapshots of the same pair
        // with different values are equal.
        return Objects.equals(owner, other.owner) && Objects.equals(key, other.key) && Objects.equals(evaluator, other.evaluator);
    }

    /**
     * A result of 0 is recomputed on each call; the evaluator is only mixed in when set, as in
     * equals, and if owner or key is null the exception is logged and the cached value is
     * returned.
     */
    @Override
    public int hashCode() {
        try {
            if (hash != 0) {
                return hash;
            }
            hash = 31 * owner.hashCode() + key.hashCode();
            if (evaluator != null) {
                hash = 31 * hash + evaluator.hashCode();
            }
            return hash;
        } catch (Exception e) {
            DebugLog.unwrap(e);
            return hash;
        }
    }

    public ModuleNode getOwner() {
        return owner;
    }

    public ThreatEntry getKey() {
        return key;
    }

    public PlanNode getEvaluator() {
        return evaluator;
    }

    private static final String[] MESSAGES;

    static {
        // Strings are stored XOR-masked in two blobs; after the first segment, each segment is preceded by its length
        String[] decoded = new String[15];
        Arrays.fill(decoded, "");
        int count = 0;
        String[] blobs = {"", ""};
        int[] seeds = {96, 110};
        int[] mask = {26, 98, 22, 7, 122, 17, 46};
        for (int pass = 0; pass < blobs.length; pass++) {
            String blob = blobs[pass];
            int segmentLength = '\u0010';
            int pos = 0;
            while (blob.length() > 0) {
                char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (seeds[pass] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= blob.length()) {
                    break;
                }
                segmentLength = blob.charAt(pos);
                pos++;
            }
        }
        MESSAGES = decoded;
    }
    /**
     * Null gives an empty string; a kind formats itself with centis, and without a kind
     * Scope2.toString is used.
     */
    public static String formatValue(Scope2 val, int centis) {
        if (val == null) {
            return "";
        }
        if (val.getKind() != null) {
            return val.getKind().format(centis);
        }
        return val.toString();
    }

    /**
     * A null day count writes nothing.
     */
    public static void writeKind(JsonWriter w, DayCount val) {
        if (val != null) {
            w.stringProperty(MESSAGES[11], val.getDays());
        }
    }

    /**
     * Kind days and extent are written as separate properties, each only when present; any
     * exception, a null v included, ends the call silently.
     */
    public static void writeCell(JsonWriter w, Scope2 v) {
        try {
            if (v.getKind() != null) {
                DayCount k = v.getKind();
                w.stringProperty(MESSAGES[3], k.getDays());
            }
            if (v.getExtent() != null) {
                Quantity ext = v.getExtent();
                w.doubleProperty(MESSAGES[1], ext.getDoubleValue());
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The kind is checked first, so an extent is ignored once a kind exists: kind value 0 with
     * extent 5.0 counts as empty.
     */
    public static boolean isEmpty(Scope2 v) {
        if (v == null) {
            return true;
        }
        if (v.getKind() != null) {
            return v.getKind().getValue() <= 0;
        }
        if (v.getExtent() != null) {
            return v.getExtent().getDoubleValue() <= 0;
        }
        return true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    void flag() {
        flagged = true;
    }

    public Measure currentStyle() {
        return style;
    }

    /**
     * Reads the array directly, bypassing the evaluator that getValue consults.
     */
    public Scope2 getStoredValue(CatalogKey axis) {
        try {
            return values[axis.getIndex()];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike getFallback, returns null instead of the project default.
     */
    public Adjustment getStoredFallback() {
        return fallback;
    }

    /**
     * False when owner is null or isManual throws.
     */
    public boolean canAccess() {
        try {
            return owner.isManual(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only style and fallback are copied, and a null style becomes ZERO through setStyle; values
     * stay untouched.
     */
    public void copyFrom(FlagSnapshot other) {
        setStyle(other.style);
        setFallback(other.fallback);
    }

    /**
     * A null handler is logged but still stored.
     */
    public void setHandler(FileSet handler) {
        if (handler == null) {
            DebugLog.logPair(MESSAGES[4], (Object) MESSAGES[13]);
        }
        this.handler = handler;
    }

    public FileSet getHandler() {
        return handler;
    }
}
