/*
 * Writes a plain-text report of a catalog into the project's source directory. It prints the
 * catalog itself, then a block for each expandable item: a formatted header with its text and
 * shortened tooltip, then one prefixed line per entry of the item's rule set. File names, prefixes
 * and formats come from a string table that a static initializer decodes from packed blocks.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Arrays;

public class DumpWriter
{
    /**
     * Filled once by the static initializer and read by index only, in slots 0 to 4.
     */
    private static final String[] strings;

    static {
        // decode the packed string table: two blocks, each with its own key
        String[] decoded = new String[5];
        // Pre-filled so that any slot left undecoded reads as an empty string rather than null.
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 11;
        // Starts at -1 because each chunk begins with ++index; after the first chunk, that same
        // increment steps over the length character read at the end of the previous chunk.
        int index = -1;
        int key = 111;
        boolean lastBlock = false;
        while (packedLength > 0) {
            String chunk = packed.substring(++index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with the character's position inside the chunk, restarting at
                // each chunk, and is combined with the block's key before the XOR.
                switch (pos % 7) {
                    case 0:
                        mask = 61;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the character just past it gives the next chunk's length; when none
            // remain, the loop moves to the second block, and after that it stops.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 4;
            index = -1;
            key = 66;
            lastBlock = true;
        }
        strings = decoded;
    }

    public static void writeReport(Workspace project, Catalog catalog)
    {
        File file = new File(project.getSourceHolder().getDirectory(), strings[0]);

        // try-with-resources closes the writer even if printing an item fails part way.
        try (PrintWriter writer = new PrintWriter(file)) {
            writer.println(catalog);
            writer.println();
            for (Node item: catalog.getItems()) {
                if (!item.isExpandable()) {
                    continue;
                }
                writer.printf(strings[4], item.getText(), truncate(30, item.getTooltip()));
                // Any failure while reading one item's rules is dropped, so that item ends with a
                // blank line and the report goes on with the next one.
                try {
                    RuleSet format = item.getRenderer().getRules();
                    for (ThreatEntry block: format.getEntries()) {
                        writer.println(strings[1] + block);
                    }
                } catch (Exception e) {
                    // ignore
                }
                writer.println();
            }
        }
        catch (FileNotFoundException exception) {
            DialogReporter.reportError(strings[2], exception);
        }
    }

    /**
     * A string of exactly size characters is still cut and suffixed. For example, with size 30, a
     * 30-character tooltip becomes those 30 characters plus strings[3], while 29 characters are
     * returned unchanged.
     */
    private static String truncate(int size, String str)
    {
        if (str == null || str.isEmpty()) {
            return "";
        } else if (str.length() < size) {
            return str;
        } else {
            return str.substring(0, size) + strings[3];
        }
    }
}
