package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyValueList {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values;
    private static final String[] strings;
    
    // Decodes the XOR-encoded string table: two blocks, each entry followed by the length of the next one
    static {
        String[] decoded = new String[29];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 12;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mix;
                switch (index % 7) {
                    case 0:
                        mix = 57;
                        break;
                    case 1:
                        mix = 36;
                        break;
                    case 2:
                        mix = 105;
                        break;
                    case 3:
                        mix = 42;
                        break;
                    case 4:
                        mix = 45;
                        break;
                    case 5:
                        mix = 79;
                        break;
                    default:
                        mix = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u0005';
            position = -1;
            key = 32;
            lastBlock = true;
        }
        strings = decoded;
    }

    public static KeyValueList parse(final String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        return new KeyValueList(s);
    }

    private KeyValueList(final String str) {
        final String[] defaultNames = ReportContext.getDefaultNames();
        this.values = new ArrayList<String>();
        if (str == null) {
            return;
        }
        if (str.length() == 0) {
            return;
        }
        for (final String entry : Splitter.split(str, ',')) {
            final int index = entry.indexOf(58);
            String key = entry;
            String value = null;
            if (index > 0) {
                key = entry.substring(0, index).trim();
                value = entry.substring(index + 1).trim();
            }
            if (key != null || defaultNames == null) {
                this.keys.add(key);
                if (value == null) {
                    value = this.normalize(key);
                }
                this.values.add(value);
                if (defaultNames == null) {
                    return;
                }
                continue;
            }
        }
    }

    public String valueAt(final int index) {
        try {
            String s = null;
            try {
                s = this.values.get(index);
            }
            catch (Exception ex) {}
            if (s != null) {
                return s;
            }
            return this.normalize(this.keys.get(index));
        }
        catch (Exception e) {
            return "";
        }
    }

    private String normalize(final String s) {
        if (s.equalsIgnoreCase("")) {
            return TextUtil.get(KeyValueList.strings[3]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.get(KeyValueList.strings[23]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[14])) {
            return TextUtil.get(KeyValueList.strings[10]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[11])) {
            return TextUtil.get(KeyValueList.strings[5]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[26])) {
            return TextUtil.get(KeyValueList.strings[0]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.get(KeyValueList.strings[6]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.get(KeyValueList.strings[28]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[12])) {
            return TextUtil.get(KeyValueList.strings[27]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[9])) {
            return TextUtil.get(KeyValueList.strings[7]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.plain(KeyValueList.strings[15]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[25])) {
            return TextUtil.plain(KeyValueList.strings[21]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[1])) {
            return TextUtil.get(KeyValueList.strings[18]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[13])) {
            return TextUtil.plain(KeyValueList.strings[24]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.plain(KeyValueList.strings[16]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.get(KeyValueList.strings[19]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.plain(KeyValueList.strings[4]);
        }
        if (s.equalsIgnoreCase("")) {
            return TextUtil.plain(KeyValueList.strings[20]);
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[22])) {
            return "";
        }
        if (s.equalsIgnoreCase(KeyValueList.strings[8])) {
            return "";
        }
        if (s.toLowerCase().startsWith(KeyValueList.strings[2])) {
            return TextUtil.get(KeyValueList.strings[17]);
        }
        return "";
    }

    public int size() {
        return this.keys.size();
    }

    public List<String> getKeys() {
        return this.keys;
    }
}
