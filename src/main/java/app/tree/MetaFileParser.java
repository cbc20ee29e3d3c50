package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaFileParser {

    private final Map<String, MetaEntry> entries;

    public static MetaFileParser parse(File file, OrderedMap<String, String[]> conversionName) throws IOException {
        if (file == null) {
            return null;
        }

        if (!file.exists() || !file.isFile() || !file.canRead()) {
            DialogReporter.reportFileError(strings[4], file);
            return null;
        }

        MetaFileParser parser = new MetaFileParser();

        if (file.getName().toLowerCase().endsWith(strings[1])) {
            try {
                ArchiveBundle bundle = ArchiveBundle.openFile(file);
                for (SymbolTable table : bundle.getTables()) {
                    readBlock(parser, table, conversionName);
                }
            } catch (Exception e) {
                DialogReporter.reportError(file.getName(), e);
            }
        }
        return parser;
    }

    private static void readBlock(MetaFileParser parser, SymbolTable table, OrderedMap<String, String[]> conversionName) {
        Iterator<ArgumentList> iterator = table.rowIterator();
        ArgumentList head = iterator.next();
        if (head == null) {
            return;
        }

        Map<Integer, String> valueNames = new HashMap<>();
        Map<Integer, String> oidStrings = new HashMap<>();

        for (int i = 0; i < head.size(); i++) {
            String name = head.getText(i);
            if (name == null || name.isEmpty()) {
                continue;
            }
            if (name.startsWith(strings[3])) {
                valueNames.put(i, name.substring(3));
            }
            if (name.startsWith(strings[0])) {
                oidStrings.put(i, name.substring(4));
            }
        }

        if (valueNames.isEmpty() || oidStrings.isEmpty()) {
            return;
        }

        while (iterator.hasNext()) {
            readRow(parser, iterator.next(), oidStrings, valueNames, conversionName);
        }

    }

    private static void readRow(MetaFileParser parser, ArgumentList row, Map<Integer, String> oidStrings, Map<Integer, String> valueNames, OrderedMap<String, String[]> conversionName) {

        List<String> nametypes = new ArrayList<>();
        Map<String, CellValue> kinds = new HashMap<>();
        String value;
        for (int i = 0; i < row.size(); i++) {
            value = row.getText(i);
            if (value == null || value.isEmpty()) {
                continue;
            }
            if (valueNames.get(i) != null) {
                String name = valueNames.get(i);
                // conversion
                if (conversionName.get(name) != null) {
                    name = conversionName.get(name)[0];
                }

                nametypes.add(name);

                // retrieve valuekind
                CellValue foundKind = CellValue.parse(value);
                kinds.put(name, foundKind);
            }
        }

        for (int i = 0; i < row.size(); i++) {
            value = row.getText(i);
            String oidString = oidStrings.get(i);
            if (oidString == null) {
                continue;
            }

            parser.putEntry(oidString, conversionName.values(), value, nametypes, kinds);
        }

    }

    public MetaFileParser() {
        entries = new HashMap<>();
    }

    private void putEntry(String oidString, List<String[]> defaultNames, String entry, List<String> nametypes, Map<String, CellValue> kinds) {
        if (nametypes == null || nametypes.isEmpty()) {
            return;
        }

        if (!sameKeys(nametypes, kinds.keySet())) {
            DebugLog.info(strings[2]);
        }

        MetaEntry metaEntry = entries.get(oidString);

        if (metaEntry == null) {
            metaEntry = new MetaEntry(defaultNames);
            entries.put(oidString, metaEntry);
        }

        for (String nametype : nametypes) {
            metaEntry.addValue(nametype, "", entry, kinds.get(nametype));
        }
    }

    public Set<String> getKeys() {
        return entries.keySet();
    }

    public List<String> getValueNames(String oidNameType) {
        if (oidNameType == null || oidNameType.isEmpty()) {
            return Collections.emptyList();
        }

        MetaEntry entry = entries.get(oidNameType);
        return entry == null ? Collections.emptyList() : entry.getNames();
    }

    public String getValue(String oidString, String value) {
        return entries.get(oidString).getValue(value);
    }

    public List<String> getValueList(String oidString, String value) {
        return entries.get(oidString).getValueList(value);
    }

    public Map<String, CellValue> getValueMap(String oidString, String value) {
        return entries.get(oidString).getValueMap(value);
    }

    private boolean sameKeys(List<String> nametypes, Set<String> keys) {
        if (nametypes == null || keys == null) {
            return false;
        }

        if (nametypes.size() != keys.size()) {
            return false;
        }

        for (String name : nametypes) {
            if (!keys.contains(name)) {
                return false;
            }
        }
        return true;
    }

    private static final String[] strings;

    // decodes two length-prefixed, encrypted string tables
    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int string_index = 0;
        String stringTableString = "";
        int tablestringlen = stringTableString.length();
        char charpos = '\u0004';
        int tableindex = -1;
        char key_char = (char) 37;
        boolean secondTable = false;

        while (tablestringlen > 0) {
            ++tableindex;
            char[] string_char_array = stringTableString.substring(tableindex, tableindex + charpos).toCharArray();
            int string_char_array_offset = 0;

            do {
                char xorChar;
                switch (string_char_array_offset % 7) {
                    case 0:
                        xorChar = 'F';
                        break;

                    case 1:
                        xorChar = '&';
                        break;

                    case 2:
                        xorChar = '>';
                        break;

                    case 3:
                        xorChar = '8';
                        break;

                    case 4:
                        xorChar = 'y';
                        break;

                    case 5:
                        xorChar = '\u0005';
                        break;

                    default:
                        xorChar = '\u0004';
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
            charpos = '\u0003';
            tableindex = -1;
            key_char = (char) '/';
        }

        strings = decoded;
    }
}
