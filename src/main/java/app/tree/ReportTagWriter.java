/*
 * Sets a report tag's value from an adjustment read from the tag's attributes. populateTag finds a
 * value under one of three attribute keys and parses it into an Adjustment, or uses the context's
 * default when no value is found. applyTagValue then writes a string from the table or the
 * adjustment's text into the context.
 */
package app.tree;

import java.util.Arrays;

// Writes tags for a report.
public class ReportTagWriter {

    // Encrypted string table.
    private final static String[] strings;

    static {
        String[] table = new String[5];
        Arrays.fill(table, "");
        // The second call starts at the count returned by the first, filling one five-slot table
        // in order.
        int count = unpack("", 4, 22, table, 0);
        unpack("", 4, 80, table, count);
        strings = table;
    }

    // Decodes the length-prefixed entries of a blob into the table.
    private static int unpack(String blob, int length, int key, String[] table, int count) {
        int pos = 0;
        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();
            int n = 0;
            do {
                // With key 22, index 8 uses mask(1), which is 26, so that char is XORed with 22 ^
                // 26.
                chars[n] ^= key ^ mask(n);
                n++;
            } while (n < chars.length);
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length()) {
                return count;
            }
            length = blob.charAt(pos);
            pos++;
        }
        return count;
    }

    // Position-dependent part of the string cipher.
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 2;
            case 1:
                return 26;
            case 2:
                return 115;
            case 3:
                return 17;
            case 4:
                return 37;
            case 5:
                return 21;
            default:
                return 75;
        }
    }

    // Writes a tag for a report.
    public static void populateTag(ActionContext context) {
        Attributes attr = context.getAttributes();
        String[] keys = ActionContext.getStrings();
        // Lowercased because applyTagValue compares the name with equals, which is case-sensitive.
        String html = attr.getTagName().toLowerCase();

        String adjustStr =
            SettingsReader.findFirstValue(attr, new String[]{ strings[3], strings[0], strings[1] });

        // Without a value, fall back to the default adjustment.
        if (adjustStr == null) {
            applyTagValue(context, html, context.getDefaultAttr());
            return;
        }

        // Trimmed so that surrounding spaces do not stop parsing, while the log gets the untrimmed
        // text.
        String origKey = adjustStr.trim();
        Adjustment adjustment = Adjustment.parse(origKey);
        // An unparsable value is logged. When getStrings is non-null nothing is set; otherwise the
        // null adjustment goes on to applyTagValue.
        if (adjustment == null) {
            LogConsole.logMissingKey(adjustStr);
            if (keys != null) {
                return;
            }
        }

        applyTagValue(context, html, adjustment);
    }

    // Sets the tag value based on tag type and adjustment.
    private static void applyTagValue(ActionContext context, String tagName, Adjustment adjustment) {
        String[] keys = ActionContext.getStrings();
        // A null adjustment sets a value from the table; the early return happens only when
        // getStrings is non-null.
        if (adjustment == null) {
            context.setValue(strings[4]);
            if (keys != null) {
                return;
            }
        }

        // Only one tag name from the table gets the adjustment's text; other tags are left
        // unchanged here.
        if (tagName.equals(strings[2])) {
            context.setValue(adjustment.toString());
        }
    }

}
