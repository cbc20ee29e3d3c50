/*
 * Keeps a set of Catalog entries belonging to a parent ThreatEntry, plus dirty and locked flags
 * that only affect its text form. toString builds that text from the parent's full name, fixed
 * label strings chosen by the flags, and the entry names. containsName searches the entries by
 * name without regard to case. Entries sit in a HashSet, so equal entries are stored once and
 * iteration order is not fixed. The five label strings are produced once by the static
 * initializer.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TagFilter {
    private final Set<Catalog> entries = new HashSet<>();
    private final ThreatEntry parent;
    /**
     * Set by markDirty and never cleared; when set, toString adds labels[3].
     */
    private boolean dirty;
    /**
     * Set by lock and never cleared; when set, toString adds labels[1] and labels[4].
     */
    private boolean locked;

    public TagFilter(ThreatEntry parent) {
        this.parent = parent;
    }

    public void addEntry(Catalog s) {
        entries.add(s);
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void lock() {
        this.locked = true;
    }

    @Override
    public String toString() {
        // Each name is prefixed with a space, so entries A and B give " A B".
        String list = "";
        boolean release = Evaluator.isRelease();
        Iterator<Catalog> it = entries.iterator();
        String name;
        while (true) {
            if (it.hasNext()) {
                Catalog s = it.next();
                list = list + " " + s.getName();
                // In release mode the loop appends every entry, then uses an empty name when
                // parent is null and the parent's full name otherwise.
                if (release) {
                    continue;
                }
            } else if (parent == null) {
                name = "";
                break;
            }
            // without the release flag only the first entry is listed
            name = parent.getFullName();
            break;
        }
        StringBuilder sb = new StringBuilder();
        // Pieces follow a fixed order: name, labels[2], the dirty label, the two locked labels,
        // labels[0], then the entry list.
        sb.append(name).append(labels[2]);
        if (dirty) {
            sb.append(labels[3]);
        }
        if (locked) {
            sb.append(labels[1]).append(labels[4]);
        }
        sb.append(labels[0]).append(list);
        return sb.toString();
    }

    public boolean containsName(String name) {
        boolean debug = Evaluator.isDebugMode();
        for (Catalog s : entries) {
            boolean same = s.getName().equalsIgnoreCase(name);
            // In debug mode the answer comes from the first entry the HashSet yields alone;
            // otherwise any case-insensitive match returns true, and an empty set gives false.
            if (debug) return same;
            if (same) return true;
            if (debug) break;
        }
        return false;
    }

    private static final String[] labels;

    static {
        // Two segment groups with different first lengths and keys fill the five slots; the second
        // call starts at the index the first call returned.
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = decodeSegments(decoded, 0, "", 2, 9);
        decodeSegments(decoded, count, "", 5, 31);
        labels = decoded;
    }

    // Each segment after the first is preceded by a char holding its length.
    private static int decodeSegments(String[] out, int count, String data, int firstLength, int key) {
        int pos = 0;
        int segmentLength = firstLength;
        while (data.length() > 0) {
            out[count++] = decode(data.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            if (pos >= data.length()) {
                return count;
            }
            segmentLength = data.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * XORs each char with key ^ mask, the mask cycling every seven positions; for key 9 at
     * position 0 that is 9 ^ 120 = 113.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
