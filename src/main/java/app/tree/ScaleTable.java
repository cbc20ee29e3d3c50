/*
 * Keeps an ascending table of eleven weight thresholds plus the geometric midpoint between each
 * adjacent pair, both held in static arrays that every caller shares. The compiled defaults apply
 * until load or loadFile replaces them from a parsed document tree. load stages the overrides in a
 * copy and commits them only if the whole table stays strictly increasing, then recomputes the
 * midpoints so the two arrays stay consistent. The other static methods read the table, clamping
 * out-of-range indexes instead of throwing.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ScaleTable {
    /**
     * Default values, which must stay strictly increasing; load overwrites them in place.
     */
    private static final double[] thresholds = {1000, 2150, 4650, 10000, 21500, 46500, 100000, 215000, 465000, 1000000, 2150000};

    /**
     * Entry i is sqrt(thresholds[i] * thresholds[i + 1]); for the first pair, sqrt(1000 * 2150) is
     * about 1466.3.
     */
    private static final double[] midpoints;

    public static void load(Node2 root) {
        Node2 container = root != null ? root.findFirstByTag(keys[0]) : null;
        if (container == null) {
            return; // keep compiled defaults
        }

        // Overrides go into a copy so that a rejected file leaves the live table untouched.
        double[] buckets = new double[thresholds.length];
        System.arraycopy(thresholds, 0, buckets, 0, thresholds.length);
        List<Node2> items = container.getElementsByTag(keys[2]);
        for (Node2 item : items) {
            int bucket = item.getIntAttr(keys[1], -1);
            double value = item.getDoubleAttr(keys[4], -1);
            // Valid bucket indexes run from 0 to 10; a bad index or a non-positive value only logs
            // a warning and skips that item.
            if (bucket < 0 || bucket > thresholds.length - 1) {
                LogConsole.logFormatted(LogLevel.WARNING, keys[5], thresholds.length - 1, item);
            } else if (value <= 0) LogConsole.logFormatted(LogLevel.WARNING, keys[6], thresholds.length - 1, item);
            else buckets[bucket] = value;
        }
        // A single pair that is not strictly increasing aborts the whole load; for example,
        // setting bucket 3 to 2000 fails at i = 2, because 4650 >= 2000.
        for (int i = 1; i < thresholds.length; i++) {
            if (buckets[i - 1] >= buckets[i]) {
                LogConsole.logFormatted(LogLevel.ERROR, keys[3], i - 1 - 1, i);
                return;
            }
        }
        // Midpoints are recomputed only after the new thresholds are committed, so they always
        // describe the current table.
        System.arraycopy(buckets, 0, thresholds, 0, thresholds.length);
        for (int i = 0; i < midpoints.length; i++)
            midpoints[i] = Math.sqrt(thresholds[i] * thresholds[i + 1]);
    }

    public static int thresholdCount() {
        return thresholds.length;
    }

    /**
     * A negative index gives 0, and any index past the end gives the last threshold, so
     * thresholdAt(20) returns 2150000 with the defaults.
     */
    public static double thresholdAt(int index) {
        if (index < 0) return 0;
        if (index >= thresholds.length) index = thresholds.length - 1;
        return thresholds[index];
    }

    static String levelName(int level) {
        return ItemRegistry.nameOf(level);
    }

    public static double minThreshold() {
        return thresholds[0];
    }

    public static double maxThreshold() {
        return thresholds[thresholds.length - 1];
    }

    static {
        // This block must run before the later one that fills the array; it has one slot per
        // adjacent pair, which is ten for the defaults.
        midpoints = new double[thresholds.length - 1];
    }

    /**
     * Seven strings that load uses as the container tag, the item tag, the two attribute names and
     * three log formats.
     */
    private static final String[] keys = readMemos(7, "");

    static {
        for (int i = 0; i < midpoints.length; i++)
            midpoints[i] = Math.sqrt(thresholds[i] * thresholds[i + 1]);
    }

    public static void loadFile(File file) throws IOException, LocalizedException {
        Node2 tree = DocumentLoader.loadFile(file);
        load(tree);
    }

    // Reads length-prefixed segments from two packed blocks, each with its own key.
    private static String[] readMemos(int count, String packed) {
        String[] keys = new String[count];
        Arrays.fill(keys, "");
        int k = 0;
        int length = 13;
        int stride = 69;
        boolean last = false;
        // Each segment is XORed with stride and a key that repeats every seven characters, then
        // interned into the next slot; slots that are never reached keep their empty default.
        for (int index = 0; packed.length() > 0; index++) {
            char[] letters = packed.substring(index, index + length).toCharArray();
            int c = 0;
            do {
                letters[c] ^= stride ^ (switch (c % 7) { case 0 -> 103; case 1 -> 1; case 2 -> 4; case 3 -> 96; case 4 -> 35; case 5 -> 21; default -> 91; });
                c++;
            } while (c < letters.length);
            keys[k++] = new String(letters).intern();
            // The character right after a segment gives the next segment's length; when the first
            // block ends, the index is reset to scan the second block with a starting length of 30
            // and a stride of 92.
            if ((index += length) < packed.length()) {
                length = packed.charAt(index);
            } else if (last) {
                return keys;
            } else {
                packed = "";
                length = 30;
                stride = 92;
                index = -1;
                last = true;
            }
        }
        return keys;
    }
}
