/*
 * Records key prefixes per store name and logs a node's message only when its key begins with a
 * prefix registered for its store. A static block unpacks two message parts that log uses as a
 * label and a separator. Prefixes sit in a HashSet per store, so registering a duplicate has no
 * effect.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * For tracking activity in the Store that matches specific key prefixes.
 */
public class PrefixRegistry {

    /**
     * Maps a store name to its prefix set; each set is created on the first register for that
     * store.
     */
    private final Map<String, Set<String>> prefixes;
    private static final String[] messageParts;

    static {
        // Unpack the texts: each chunk after the first is preceded by its length.
        String[] texts = new String[2];
        Arrays.fill(texts, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk is four characters long; each later chunk's length is the character just
        // before it, and each character is XORed with 118 ^ the position's mask.
        int chunkLength = 4;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (118 ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        messageParts = texts;
    }

    public PrefixRegistry() {
        this.prefixes = new HashMap<>();
    }

    public void register(String storeId, String prefix) {
        prefixes.computeIfAbsent(storeId, k -> new HashSet<>())
                .add(prefix);
    }

    boolean matches(Node node) {
        int modeCode = DialogReporter.getModeCode();
        // Stores with no registered prefixes never match.
        Set<String> ids = prefixes.get(node.getStore().getName());
        if (ids == null) {
            return false;
        }
        String key = node.getKey();
        for (String prefix : ids) {
            if (key.startsWith(prefix)) {
                return true;
            }
            // HashSet order is unspecified, so when the mode code is non-zero only whichever
            // prefix comes first is tested.
            if (modeCode != 0) {
                return false;
            }
        }
        return false;
    }

    public void log(Node node, Object text) {

        if (matches(node)) {
            // The message is the key, then messageParts[0], then the text, logged under the label
            // messageParts[1]; nothing is built when there is no match.
            DebugLog.logPair(messageParts[1], (Object) (node.getKey() + messageParts[0] + text));
        }
    }
}
