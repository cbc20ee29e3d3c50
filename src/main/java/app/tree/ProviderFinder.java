/*
 * Searches a ModuleNode's item set for a Tag whose name starts with a prefix, either a stored one
 * or one cut from a caller's string. Each method returns null for a null module or when no name
 * matches, and the stored prefixes come from the static initializer.
 */
package app.tree;

import java.util.Arrays;

public class ProviderFinder {
    public static Tag findProvider(ModuleNode module) {
        int flag = NodeGroup.getInverseFlag();
        if (module == null) return null;
        // Returns as soon as a name matches.
        for (Tag type : module.getItemSet()) {
            if (type.getName().startsWith(prefixes[1])) return type;
            if (flag != 0) break;
        }
        return null;
    }

    /**
     * Drops as many leading chars as the first stored prefix has and matches the rest; e.g. with a
     * 3-char stored prefix, "abcdef" is matched as "def". A shorter prefix makes substring throw.
     */
    public static Tag findProviderWithPrefix(String prefix, ModuleNode module) {
        int flag = NodeGroup.getInverseFlag();
        if (module == null) return null;
        String target = prefix.substring(prefixes[0].length());
        for (Tag ref : module.getItemSet()) {
            if (ref.getName().startsWith(target)) return ref;
            if (flag != 0) break;
        }
        return null;
    }

    private static final String[] prefixes;

    // Decodes the stored prefixes; each one is preceded by its length.
    static {
        String packed = "";
        int[] mask = {117, 18, 121, 88, 22, 33, 78};
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        int length = 4;
        int index = -1;
        while (packed.length() > 0) {
            index++;
            // The first chunk is 4 chars long, and each later length is the char value just after
            // the previous chunk.
            char[] chars = packed.substring(index, index + length).toCharArray();
            int pos = 0;
            do {
                // Each char is XORed with 63 ^ mask[pos % 7].
                chars[pos] = (char) (chars[pos] ^ (63 ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                break;
            }
            length = packed.charAt(index);
        }
        prefixes = decoded;
    }
}
