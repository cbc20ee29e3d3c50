package app.tree;

import java.util.Arrays;

/**
 * A type node whose texts are formatted once at construction.
 */
public class ResolvedTypeNode extends Footnote {
    
    private final String qualifiedLabel;
    private final String displayLabel;
    private final String descriptor;

    /**
     * Key table for the packed string constants.
     */
    private static final int[] STRING_KEYS = {105, 126, 31, 74, 41, 72, 92};

    private static final String[] STRINGS;

    static {
        String[] table = new String[2];
        Arrays.fill(table, "");
        unpack("", '\u0004', 94, table, 0);
        STRINGS = table;
    }

    /**
     * Decodes the length-prefixed chunks of {@code packed} into {@code out},
     * starting at index {@code count}, and returns the next free index.
     */
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ STRING_KEYS[k % 7]));
                k++;
            } while (k < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
        return count;
    }

    public ResolvedTypeNode(final String name,
            final String label, final Footnote parent, final int id) {
        
        super(name, label, parent, id);

        final Footnote scope = ItemRegistry.get(id);
        qualifiedLabel = String.format(STRINGS[1],
            scope.describe(), name, label);
        displayLabel = qualifiedLabel;
        descriptor = String.format(STRINGS[0], name);
    }

    @Override
    public String describe() {
        return descriptor;
    }

    @Override
    public String asText() {
        return qualifiedLabel;
    }

    @Override
    public String asString() {
        return displayLabel;
    }

    @Override
    public String toString() {
        return displayLabel;
    }
}
