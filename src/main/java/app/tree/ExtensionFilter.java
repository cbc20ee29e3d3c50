/*
 * Accepts file names that end with the suffix in strings[1], and also those ending with strings[0]
 * when the major version from Versions is above 4. The version is read once, when the filter is
 * built. The private constructor is reached through a package constructor that takes a
 * SyntheticTag and only delegates to it.
 */
package app.tree;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

class ExtensionFilter
implements FilenameFilter {
    /**
     * Captured at construction, so a filter keeps the version it saw when it was built.
     */
    private final int version;
    private static final String[] strings;

    @Override
    public boolean accept(File file, String name) {
        // The directory argument is ignored. For example, with version 5 both suffixes pass, while
        // with version 4 only strings[1] does.
        return name.endsWith(strings[1]) || this.version > 4 && name.endsWith(strings[0]);
    }

    private ExtensionFilter() {
        this.version = Versions.getMajor();
    }

    /* synthetic */ ExtensionFilter(SyntheticTag tag) {
        this();
    }

    // decodes the masked string table, chunk by chunk
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLength = 4;
        int position = -1;
        int key = 91;
        while (length > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 84;
                        break;
                    }
                    case 1: {
                        mask = 92;
                        break;
                    }
                    case 2: {
                        mask = 36;
                        break;
                    }
                    case 3: {
                        mask = 44;
                        break;
                    }
                    case 4: {
                        mask = 16;
                        break;
                    }
                    case 5: {
                        mask = 8;
                        break;
                    }
                    default: {
                        mask = 24;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
