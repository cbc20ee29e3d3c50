package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Scans an argument list for two marker options and the values of the remaining options
public class OptionScanner {
    private int firstIndex;
    private int secondIndex;
    private List<ThreatEntry> values;
    private static final String[] tokens;

    static {
        String[] decoded = new String[7];
        Arrays.fill(decoded, "");
        int count = decode(decoded, 0, "", 3, 17);
        decode(decoded, count, "", 2, 32);
        tokens = decoded;
    }

    // Decodes a block of length-prefixed segments into out, starting at count;
    // the length of the first segment is passed in. Returns the new count.
    private static int decode(String[] out, int count, String block, int firstLength, int key) {
        int pos = -1;
        int length = firstLength;
        while (block.length() > 0) {
            pos++;
            char[] chars = block.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            length = block.charAt(pos);
        }
        return count;
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 54;
            case 1:
                return 44;
            case 2:
                return 117;
            case 3:
                return 119;
            case 4:
                return 90;
            case 5:
                return 9;
            default:
                return 81;
        }
    }

    OptionScanner(ArgumentList args) throws BaseKey {
        firstIndex = -1;
        secondIndex = -1;
        values = new ArrayList<>();

        for (int i = 0; i < args.size(); i += 1) {
            values.add(null);

            // Get current argument
            Argument arg = args.get(i);
            if (arg == null) {
                continue;
            }

            // Only look at arguments, not values
            if (! arg.isOption()) {
                continue;
            }

            String str = arg.getName().toLowerCase();
            if (str.startsWith(tokens[1])) {
                firstIndex = i;
            }

            else if (str.startsWith(tokens[3])) {
                secondIndex = i;
            }

            // Set the value, if this is one
            else {
                ThreatEntry val = ThreatCatalog.find(arg.toString());
                if (val != null) {
                    values.set(i, val);
                }
            }
        }

        if (secondIndex < 0) {
            throw new ArchiveException(args.toString());
        }
    }

    // Returns false if the text of the first marker option is one of the excluded names
    public boolean isAccepted(ArgumentList args) {
        // See if there is a first argument
        if (args.get(firstIndex) == null) {
            return true;
        }

        try {
            String first = args.getText(firstIndex);
            if (first.length() == 0) {
                return true;
            }
            if (first.equalsIgnoreCase(tokens[5])) {
                return false;
            }
            if (first.equalsIgnoreCase(tokens[4])) {
                return false;
            }
            if (first.equalsIgnoreCase(tokens[2])) {
                return false;
            }
            if (first.equalsIgnoreCase(tokens[6])) {
                return false;
            }
            if (first.equalsIgnoreCase(tokens[0])) {
                return false;
            }
        }
        catch (Exception e) {
            return true;
        }

        return true;
    }

    // Returns the text of the second marker option, or null if there is none
    public String secondValue(ArgumentList args) {
        if (secondIndex < 0 || args.size() <= secondIndex) {
            return null;
        }

        try {
            return args.getText(secondIndex);
        }
        catch (Exception e) {
            return null;
        }
    }

    // Returns the value found for the argument at index i, or null
    public ThreatEntry getValue(int i) {
        try {
            return values.get(i);
        }

        catch (Exception e) {
            return null;
        }
    }

    // Converts the text of an argument into a value kind
    public CellValue parseValue(ArgumentList args, int i) {
        try {
            return CellValue.valueOf(args.getText(i));
        }

        catch (Exception e) {
            return CellValue.DEFAULT;
        }
    }
}
