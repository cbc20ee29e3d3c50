package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaRegistry {

    private static final Map<String, MetaEntry> entries;

    /******************************************************************************************************
                                                      MAIN
     *******************************************************************************************************/

    public static void loadFile(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists() || !file.isFile() || !file.canRead()) {
            DialogReporter.reportFileError(strings[9], file);
            return;
        }

        if (file.getName().endsWith(strings[7])) {
            parseFile(file);
        }
    }

    private static void parseFile(File file) {
        try {
            Node2 doc = DocumentLoader.loadFile(file);
            if (doc == null) {
                return;
            }

            for (Node2 struct : doc.getElementsByTag(strings[1])) {
                for (Node2 meta : struct.getElementsByTag(strings[6])) {
                    // entries with the flag attribute set are skipped
                    if (meta.getBooleanAttr(strings[4], false)) {
                        continue;
                    }

                    String uuid = readText(meta, strings[3]);
                    if (uuid == null || uuid.isEmpty()) {
                        continue;
                    }

                    String label = readText(meta, strings[0]);
                    if (label == null) {
                        label = "";
                    }

                    OrderedMap<String, String[]> columnConversions = readMappings(meta);
                    String rel = readText(meta, strings[8]);

                    if (rel == null || rel.isEmpty()) {
                        continue;
                    }

                    MetaFileParser parser = MetaFileParser.parse(new File(file.getParentFile(), rel), columnConversions);
                    register(uuid, label, parser);
                }
            }

        } catch (IOException e) {
            DialogReporter.reportError(strings[9], e);
        } catch (LocalizedException e) {
            DialogReporter.reportError(strings[9], e);
        } catch (Exception e) {
            DialogReporter.reportError(strings[9], (Throwable) e);
        }
    }

    private static OrderedMap<String, String[]> readMappings(Node2 meta) {
        OrderedMap<String, String[]> out = new OrderedMap<>();
        for (Node2 map : meta.getElementsByTag(strings[2])) {
            String grid = map.getAttr(strings[5]);
            if (grid == null || grid.isEmpty()) {
                continue;
            }
            String splitted[] = StringUtil.split(map.getText());

            if (!splitted[0].isEmpty() && !splitted[1].isEmpty()) {
                out.put(grid, splitted);
            }
        }
        return out;
    }

    private static String readText(Node2 parent, String tag) {
        return parent.findFirstByTag(tag).getText();
    }

    public static void register(String uuid, String id, MetaFileParser parser) {
        if (parser == null) {
            return;
        }

        for (String oidString : parser.getKeys()) {
            MetaEntry entry = entries.get(oidString);

            if (entry == null) {
                entry = new MetaEntry();
                entries.put(oidString, entry);
            }

            for (String valuename : parser.getValueNames(oidString)) {
                entry.addValues(valuename, parser.getValue(oidString, valuename), parser.getValueList(oidString, valuename), parser.getValueMap(oidString, valuename));
            }
        }
    }

    public static List<String> getNames(String oidString) {
        try {
            return entries.get(oidString).getNames();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public static String getValue(String oidString, String valuename) {
        try {
            if (oidString == null || oidString.isEmpty() || valuename == null || valuename.isEmpty()) {
                return "";
            }
            return entries.get(oidString).getValue(valuename);
        } catch (Exception e) {
            return "";
        }
    }

    public static List<String> getValues(String oidString, String valuename) {
        try {
            if (oidString == null || oidString.isEmpty()) {
                return Collections.emptyList();
            }
            if (valuename == null || valuename.isEmpty()) {
                return getNames(oidString);
            }
            return entries.get(oidString).getValueList(valuename);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public static boolean hasEntry(String uid) {
        return entries.get(uid) != null;
    }

    public static MetaEntry getEntry(String uid) {
        return entries.get(uid);
    }

    static {
        entries = new HashMap<>();
    }

    private static final String[] strings;

    // decodes two length-prefixed, encrypted string tables
    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int string_index = 0;
        String stringTableString = "";
        int tablestringlen = stringTableString.length();
        char charpos = '\u0004';
        int tableindex = -1;
        char key_char = (char) 73;
        boolean secondTable = false;

        while (tablestringlen > 0) {
            ++tableindex;
            char[] string_char_array = stringTableString.substring(tableindex, tableindex + charpos).toCharArray();
            int string_char_array_offset = 0;

            do {
                char xorChar;
                switch (string_char_array_offset % 7) {
                    case 0:
                        xorChar = 'y';
                        break;

                    case 1:
                        xorChar = 'u';
                        break;

                    case 2:
                        xorChar = 'l';
                        break;

                    case 3:
                        xorChar = 'K';
                        break;

                    case 4:
                        xorChar = 'e';
                        break;

                    case 5:
                        xorChar = '1';
                        break;

                    default:
                        xorChar = '#';
                        break;
                }
                string_char_array[string_char_array_offset] = (char) (string_char_array[string_char_array_offset] ^ (key_char ^ xorChar));

                ++string_char_array_offset;
            } while (string_char_array_offset < string_char_array.length);

            decoded[string_index++] = new String(string_char_array).intern();

            tableindex += charpos;
            if (tableindex < tablestringlen) {
                charpos = stringTableString.charAt(tableindex);
                continue;
            }
            if (secondTable) {
                break;
            }

            // first table done, continue with the second one
            secondTable = true;
            stringTableString = "";
            tablestringlen = stringTableString.length();
            charpos = '\u0004';
            tableindex = -1;
            key_char = (char) 31;
        }

        strings = decoded;
    }
}
