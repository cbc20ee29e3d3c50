package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LabelMaps {
    private static final String[] strings;
    private static Map<String, String> firstMap;
    private static Map<String, String> altMap;
    private static Map<String, String> labelMap;
    private static Map<String, String> shortLabelMap;
    private static Map<String, String> legacyMap;
    private static Map<String, String> reverseMap;

    // Decodes the packed string table; the second block uses its own key.
    static {
        String[] decoded = new String[40];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 74;
        boolean firstPart = true;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (firstPart) {
                data = "";
                dataLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                key = 38;
                firstPart = false;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    static Map<String, String> buildLabelMap() {
        if (labelMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[8], strings[8]);
            hashmap.put(strings[21], strings[21]);
            hashmap.put(strings[26], strings[26]);
            hashmap.put(strings[29], strings[29]);
            hashmap.put(strings[38], strings[38]);
            hashmap.put(strings[36], strings[38]);
            hashmap.put(strings[9], strings[9]);
            hashmap.put(strings[15], strings[16] + Separators.suffix + "");
            hashmap.put(strings[11], strings[11]);
            labelMap = hashmap;
        }
        return labelMap;
    }

    static Map<String, String> getLabelMap() {
        return buildLabelMap();
    }

    public static Map<String, String> shortLabels() {
        if (shortLabelMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[8], strings[8]);
            hashmap.put(strings[21], strings[3]);
            hashmap.put(strings[26], strings[26]);
            hashmap.put(strings[29], strings[29]);
            hashmap.put(strings[38], strings[28]);
            hashmap.put(strings[36], strings[37]);
            hashmap.put(strings[9], strings[1]);
            hashmap.put(strings[15], strings[2]);
            hashmap.put(strings[11], strings[19]);
            shortLabelMap = hashmap;
        }
        return shortLabelMap;
    }

    static Map<String, String> reverseLabels() {
        if (altMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[8], strings[8]);
            hashmap.put(strings[21], strings[34]);
            hashmap.put(strings[26], strings[26]);
            hashmap.put(strings[29], strings[23]);
            hashmap.put(strings[38], strings[25]);
            hashmap.put(strings[36], strings[25]);
            hashmap.put(strings[9], strings[33]);
            hashmap.put(strings[11], strings[11]);
            hashmap.put(strings[15], strings[15]);
            altMap = hashmap;
        }
        return altMap;
    }

    static Map<String, String> legacyLabels() {
        if (reverseMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[8], strings[8]);
            hashmap.put(strings[21], strings[0]);
            hashmap.put(strings[26], strings[32]);
            hashmap.put(strings[29], strings[29]);
            hashmap.put(strings[38], strings[38]);
            hashmap.put(strings[36], strings[38]);
            hashmap.put(strings[9], strings[7]);
            hashmap.put(strings[15], strings[39]);
            hashmap.put(strings[11], strings[24]);
            reverseMap = hashmap;
        }
        return reverseMap;
    }

    public static Map<String, String> altLabels() {
        if (legacyMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[12], strings[22]);
            hashmap.put(strings[17], strings[13]);
            hashmap.put(strings[6], strings[30]);
            hashmap.put(strings[18], strings[35]);
            hashmap.put(strings[14], strings[36]);
            hashmap.put(strings[9], strings[20]);
            hashmap.put(strings[10], strings[5]);
            hashmap.put(strings[27], strings[9]);
            legacyMap = hashmap;
        }
        return legacyMap;
    }

    static Map<String, String> cachedMap() {
        if (firstMap == null) {
            HashMap<String, String> hashmap = new HashMap<>();
            hashmap.put(strings[31], strings[8]);
            hashmap.put(strings[21], strings[25]);
            hashmap.put(strings[26], strings[9]);
            hashmap.put(strings[29], strings[4]);
            hashmap.put(strings[38], strings[25]);
            hashmap.put(strings[36], strings[25]);
            hashmap.put(strings[9], strings[9]);
            hashmap.put(strings[15], strings[25]);
            hashmap.put(strings[11], strings[9]);
            firstMap = hashmap;
        }
        return firstMap;
    }

    static Map<String, String> copyLabels() {
        return buildLabelMap();
    }

    static Map<String, String> copyLabelsAlt() {
        return buildLabelMap();
    }

    static Map<String, String> copyLabelsWide() {
        return buildLabelMap();
    }

    static Map<String, String> copyLabelsNarrow() {
        return buildLabelMap();
    }

    static Map<String, String> copyLabelsFull() {
        return buildLabelMap();
    }
}
