/*
 * Holds one named entry of a workspace tree: a name and subtitle combined into a display label and
 * a prefix key, plus an optional date, source text, filter items, tag strings and a parent link.
 * Records are built blank, parsed from a "[name] subtitle" line, or read from a document node, and
 * are written back through a compact XML writer. Edits through update, setSource and setFilters
 * are silently dropped once the record has a non-negative index and its workspace is not active.
 * The static block fills the string table and then creates the shared sentinel.
 */
package app.tree;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Record {
    /**
     * Shared placeholder record, recognised by identity through isSentinel or isNone.
     */
    public static final Record SENTINEL;

    private String name = "";
    private String subtitle = "";
    private String source = "";
    private final Set<String> tags = new HashSet<String>();

    /**
     * fullLabel and key are always recomputed together whenever a constructor or update sets name
     * or subtitle.
     */
    private String fullLabel = "";
    private String key = "";
    /**
     * Starts at -1, meaning not yet placed; isEditable treats any negative index as editable.
     */
    private int index = -1;

    private Record parent;
    private LocalDate date;
    private String note;
    private String icon;

    private final ItemSet<Tag> data;
    private final Workspace context;
    /**
     * Null when the record has no workspace, in which case getVisibleParent falls back to the
     * stored parent.
     */
    private final PreferencesEditor policy;

    public Record(Workspace workspace) {
        this.data = new ItemSet(workspace);
        this.context = workspace;
        // The workspace may be null, as it is for the sentinel, so the preferences editor is only
        // fetched when one exists.
        this.policy = workspace == null ? null : workspace.getPreferencesEditor();
    }

    public Record(String name, String subtitle, Workspace workspace) {
        this(workspace);
        this.name = name;
        this.subtitle = subtitle;
        this.fullLabel = String.format(FORMAT_DISPLAY, name, subtitle);
        // The key is the label cut to the name's length plus KEY_OVERHEAD, capped at the label
        // length. For example, a 4-character name and a 20-character label give a 6-character key.
        this.key = fullLabel.substring(0, Math.min(fullLabel.length(), name.length() + KEY_OVERHEAD));
    }

    Record(Node2 node, Workspace workspace) {
        this(workspace);
        this.name = node.putAttr("", "");

        if (node.hasAttr(DOM_HAS_DATE)) {
            // The date is stored as an epoch-day count and is read only when the presence
            // attribute exists. A missing count defaults to epoch day 0.
            this.date = LocalDate.ofEpochDay(node.getIntAttr(DOM_DATE, 0));
        }

        this.subtitle = node.getText();
        this.data.read(node);

        // Source text comes from the first child matching either tag name; without such a child it
        // stays empty.
        Node2 wrapper = node.findFirstByAnyTag(new String[] { DOM_SOURCE_TAG, DOM_SOURCE_ALT_TAG });
        if (wrapper != null) {
            this.source = wrapper.getText();
        }

        this.fullLabel = String.format(FORMAT_LOADED, name, subtitle);
        this.key = fullLabel.substring(0, Math.min(fullLabel.length(), name.length() + KEY_OVERHEAD));
    }

    /**
     * Parses a line of the form "[name] subtitle"; reports the error and returns null if it is malformed.
     */
    public static Record parse(Workspace archive, String line) {
        // For "[ab] cd", start is 0 and end is 3, giving name "ab" and subtitle "cd". With no ']'
        // or a null line, the call throws and the catch reports a syntax error instead of
        // propagating.
        try {
            int start = line.indexOf('[');
            int end = line.indexOf(']', start);
            String name = line.substring(start + 1, end).trim();
            String subtitle = line.substring(end + 1).trim();

            Record r = new Record(archive);
            // A fresh record has index -1, so isEditable passes and update always applies here.
            r.update(name, subtitle);
            return r;
        } catch (Exception e) {
            DialogReporter.reportError(archive, line, new ArchiveException(FORMAT_SYNTAX));
            return null;
        }
    }

    public void update(String name, String subtitle) {
        // A non-editable record ignores the change silently, and callers get no signal.
        if (!isEditable()) return;
        this.name = name;
        this.subtitle = subtitle;
        this.fullLabel = String.format(FORMAT_DISPLAY, name, subtitle);
        this.key = fullLabel.substring(0, Math.min(fullLabel.length(), name.length() + KEY_OVERHEAD));
    }

    public String getTitle() {
        return name;
    }

    public String getLabel(boolean same) {
        // When same is true, the label is the sequence prefix followed by the index, so index 3
        // gives the prefix then "3". Otherwise the label is the plain name.
        return same ? DEFAULT_SEQ + index : name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getFullLabel() {
        return fullLabel;
    }

    @Override
    public String toString() {
        return fullLabel;
    }

    /**
     * When same is true, the output is reduced to the index-based label, the date and the filter
     * data, and subtitle and source are left out.
     */
    void writeTo(CompactXmlWriter w, boolean same) {
        w.name(DOM_TAB);
        w.stringProperty("", getLabel(same));

        if (date != null) {
            w.longProperty(DOM_DATE, date.toEpochDay());
        }

        if (!same) {
            w.nullProperty(subtitle);
            w.writeStringProperty(DOM_TITLE, source);
        }

        data.write(w, same);
        w.beginObject();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String s) {
        if (!isEditable()) return;
        this.source = s;
    }

    public int getIndex() {
        return index;
    }

    void setIndex(int i) {
        this.index = i;
    }

    public Record getParent() {
        return parent;
    }

    public Record getVisibleParent() {
        // Parent mode 1 hides all parents, which stops chain walks from climbing records.
        if (policy == null) return parent;
        if (policy.getParentMode() == 1) {
            return null;
        } else {
            return parent;
        }
    }

    void setParent(Record r) {
        this.parent = r;
    }

    public void setFilters(Set<Tag> tags) {
        if (tags == null) return;
        // A null set or an equal set returns early, before editability is checked, so an unchanged
        // set never consults the workspace.
        if (data.getItems().equals(tags)) return;
        if (!isEditable()) return;

        // Replaces the contents in place, keeping the same ItemSet instance returned by getData.
        data.clear();
        data.addAll(tags);
    }

    public ItemSet<Tag> getData() {
        return data;
    }

    public boolean isEditable() {
        // Records never placed are always editable; placed records follow the workspace's active
        // state.
        if (index < 0) return true;
        return Workspace.isActive(context);
    }

    void addTag(String t) {
        tags.add(t);
    }

    public static boolean isNone(Record r) {
        // Treats null and the sentinel alike as no record.
        return r == null || r == SENTINEL;
    }

    public boolean isSentinel() {
        return this == SENTINEL;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    public boolean hasTag(String t) {
        return tags.contains(t);
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(String d) {
        if (d == null || d.isEmpty()) {
            this.date = null;
            return;
        }

        // An unparsable string throws DateTimeParseException before assignment, so the old date is
        // kept.
        this.date = LocalDate.parse(d, TextUtil.DATE_FORMAT);
    }

    public void setTitle(String t) {
        // Goes through update so the label and key are rebuilt and the editability check applies.
        update(t, subtitle);
    }

    public void setSubtitle(String s) {
        update(name, s);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String n) {
        // Unlike the title, subtitle and source setters, the note is not gated by isEditable.
        this.note = n;
    }

    void setIcon(String name) {
        this.icon = name;
    }

    private static final String[] STRINGS;

    // Decodes the packed string table, then creates the sentinel.
    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 11;
        int pos = -1;
        int key = 53;
        boolean secondPart = false;
        // Decodes in two passes. When the first packed string is used up, the loop switches to a
        // second packed string with its own first chunk length and key, and it stops after that
        // pass. Each character is XORed with the current key combined with a mask that cycles
        // every 7 positions.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 4;
            pos = -1;
            key = 124;
            secondPart = true;
        }
        STRINGS = decoded;
        // The sentinel has no workspace, so its policy is null and its data set is built with a
        // null workspace.
        SENTINEL = new SentinelRecord(null);
    }

    /**
     * These read STRINGS and so must stay after the static block.
     */
    private static final String DOM_DATE = STRINGS[7];
    private static final String DOM_HAS_DATE = STRINGS[8];
    private static final String DOM_TAB = STRINGS[5];
    private static final String DOM_TITLE = STRINGS[1];
    private static final String DOM_SOURCE_TAG = STRINGS[4];
    private static final String DOM_SOURCE_ALT_TAG = STRINGS[0];

    private static final String FORMAT_DISPLAY = STRINGS[2];
    private static final String FORMAT_LOADED = STRINGS[6];

    private static final String FORMAT_SYNTAX = STRINGS[9];

    /**
     * Number of characters the key keeps beyond the name's length.
     */
    private static final int KEY_OVERHEAD = 2;

    private static final String DEFAULT_SEQ = STRINGS[3];

}
