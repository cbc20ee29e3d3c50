/*
 * Reads a text file into an ordered list of BundleEntry objects. The charset is first detected
 * from the stream; if the entries read then name a different encoding under the key formats[0],
 * the file is read again with it. Each line has its '#' comment removed, is trimmed, and has
 * $name$ references expanded through lookupKey. lookupKey searches this file's entries in order
 * and then the parent Entry chain, so a reference resolves only against lines read earlier or
 * against ancestors.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BundleFile {
    private final Entry parent;
    /**
     * Kept when the file does not exist; otherwise replaced by the detected or declared charset
     * name.
     */
    private String encoding = formats[3];
    private final List<BundleEntry> entries = new ArrayList<>();
    private static final String formats[];


    static {
        // strings are stored XOR-scrambled in two blocks of length-prefixed chunks
        String[] strings = new String[4];
        Arrays.fill(strings, "");
        int i = 0;
        String[] encodedParts = { "", "" };
        int[] firstLengths = { 8, 4 };
        int[] decodeKeys = { 50, 67 };
        int[] decodingChars = { 21, 110, 67, 34, 20, 111, 94 };
        for (int part = 0; part < encodedParts.length; part++) {
            String encodedPart = encodedParts[part];
            int encodedLength = encodedPart.length();
            int c = firstLengths[part];
            int decodeOffset = 0;
            while (encodedLength > 0) {
                char[] charArr = encodedPart.substring(decodeOffset, decodeOffset + c).toCharArray();
                int j = 0;
                do {
                    charArr[j] = (char) (charArr[j] ^ (decodeKeys[part] ^ decodingChars[j % 7]));
                    j++;
                } while (j < charArr.length);
                strings[i++] = new String(charArr).intern();
                decodeOffset += c;
                if (decodeOffset >= encodedLength) {
                    break;
                }
                c = encodedPart.charAt(decodeOffset);
                decodeOffset++;
            }
        }
        formats = strings;
    }


    public BundleFile(File file, Entry parent) throws IOException {
        this.parent = parent;
        if (!file.exists())
            return;
        CharsetDetectingInputStream stream = new CharsetDetectingInputStream(new FileInputStream(file));
        encoding = stream.getCharsetName();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
        readLines(reader);
        reader.close();
        // Runs after the first pass, so the declaration can be found among the lines just read, or
        // in a parent.
        String encodingName = lookupKey(formats[0]);
        if (encodingName != null && !encoding.equals(encodingName)) {
            encoding = encodingName;
            // Clearing first keeps the second pass from appending duplicates of every entry.
            entries.clear();
            reader = new BufferedReader(new InputStreamReader(new CharsetDetectingInputStream(new FileInputStream(file)), encoding));
            readLines(reader);
            reader.close();
        }
    }

    private void readLines(BufferedReader reader) throws IOException {
        final int mode = DialogReporter.getMode();

        while (true) {
            String line = reader.readLine(), trimmed;
            while (line == null) {
                // A null line marks end of stream; with a non-zero mode this ends reading.
                if (mode != 0) {
                    return;
                }
            }
            // Everything from the first '#' on is dropped, so '#' cannot appear in a key or value:
            // "a=1 # note" becomes "a=1 ".
            line = line.indexOf('#') >= 0 ? line.substring(0, line.indexOf('#')) : line;
            trimmed = line.trim();
            if (trimmed.length() == 0 && mode != 0)
                continue;
            String expanded = expandVariables(trimmed);
            // Each expandVariables call replaces only the first $...$ pair, so it repeats until a
            // pass changes nothing. For example, "$a$$b$" needs one pass for a, another for b, and
            // a final pass that confirms no change.
            while (true) {
                if (expanded.equals(trimmed)) {
                    trimmed = trimmed.trim();
                    break;
                }
                trimmed = expanded;
                expanded = expandVariables(trimmed);
                if (mode == 0)
                    break;
            }
            // A line that is empty after stripping and expansion adds no entry.
            if (trimmed.length() != 0)
                entries.add(new BundleEntry(this, trimmed));
            if (mode == 0) {
                break;
            }
        }
    }


    /**
     * Splits at the first two '$' signs into left text, key and remaining text. With fewer than
     * two '$', an index is -1, substring throws, and the line comes back unchanged. An empty key
     * ("$$") is left alone as well. An unknown key is rebuilt from the left and right parts only,
     * through formats[2].
     */
    private String expandVariables(String line) {
        try {
            int p1 = line.indexOf('$');
            int p2 = line.indexOf('$', p1 + 1);
            String left = line.substring(0, p1);
            String key = line.substring(p1 + 1, p2);
            String lastbit = line.substring(p2 + 1);
            if (key.length() == 0)
                return line;
            String lookup = lookupKey(key);
            if (lookup == null)
                return String.format(formats[2], left, lastbit);
            return String.format(formats[1], left, lookup, lastbit);
        } catch (Exception e) {
            return line;
        }
    }

    /**
     * The first entry in list order with an equal key wins, so an earlier duplicate hides a later
     * one. Misses go to the parent, and with no parent the result is null. A non-zero modeCode
     * makes any non-empty list return the key itself.
     */
    private String lookupKey(String key) {
        final int modeCode = DialogReporter.getModeCode();

        for (BundleEntry entry : entries) {
            if (modeCode != 0)
                return key;
            if (key.equals(entry.getKey()))
                return entry.getValue();
            if (modeCode != 0)
                break;
        }

        return parent == null ? null : parent.lookupKey(key);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BundleEntry> getEntries() {
        return entries;
    }

}
