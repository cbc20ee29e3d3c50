/*
 * Stands in for "no record" by overriding the title, label, name, subtitle, key, full-label and
 * string accessors of Record with fixed texts, and it reports index -1. The name and subtitle come
 * from one text lookup. The key, full label and string form share a single formatted text built
 * from that name. The title and label come from the decoded string table instead.
 */
package app.tree;

import java.util.Arrays;

final class SentinelRecord extends Record {

    private final String nameText = TextUtil.lookup("");
    /**
     * Instance initializers run in textual order after the Record constructor, so nameText is
     * already set when displayText is formatted from it.
     */
    private final String displayText = String.format("", nameText);

    SentinelRecord(Workspace context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return TITLE_TEXT;
    }

    @Override
    public String getLabel(boolean name) {
        // Ignores the flag, unlike Record.getLabel.
        return LABEL_TEXT;
    }

    @Override
    public String getSubtitle() {
        return nameText;
    }

    @Override
    public String getName() {
        return nameText;
    }

    @Override
    public String getKey() {
        return displayText;
    }

    @Override
    public String getFullLabel() {
        return displayText;
    }

    @Override
    public String toString() {
        return displayText;
    }

    @Override
    public int getIndex() {
        // Always -1 whatever setIndex stored; isEditable still reads the inherited index field
        // directly.
        return -1;
    }

    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int pos = -1;
        // Single-pass decode: each chunk's length comes from the character after the previous
        // chunk, and each character is XORed with a fixed key combined with a mask cycling every 7
        // positions.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (113 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = decoded;
    }

    /**
     * These read STRINGS and so must stay after the static block.
     */
    private static final String TITLE_TEXT = STRINGS[1];
    private static final String LABEL_TEXT = STRINGS[0];

}
