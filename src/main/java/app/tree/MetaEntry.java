/*
 * Stores named values in four parallel lists that share one index: a name, a default string, a
 * list of values, and a map from each value to its CellValue kind. Names are matched
 * case-insensitively by a linear scan. addValue either extends the slot of a matching name or
 * appends a new slot to all four lists at once. Lookups return "", an empty collection or
 * CellValue.ANY when no name matches.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaEntry {

    private final List<String> names;
    private final List<String> values;
    private final List<List<String>> valueLists;
    private final List<Map<String, CellValue>> valueMaps;

    public MetaEntry() {
        this.names = new ArrayList<>();
        this.values = new ArrayList<>();
        this.valueLists = new ArrayList<>();
        this.valueMaps = new ArrayList<>();
    }

    /**
     * Each array gives the name at index 0 and the default at index 1, so an array shorter than
     * two throws; every slot starts with an empty list and map.
     */
    public MetaEntry(List<String[]> entriesList) {
        this.names = new ArrayList<>();
        this.values = new ArrayList<>();
        this.valueLists = new ArrayList<>();
        this.valueMaps = new ArrayList<>();

        for (String[] arr : entriesList) {
            this.names.add(arr[0]);
            this.values.add(arr[1]);
            this.valueLists.add(new ArrayList<>());
            this.valueMaps.add(new HashMap<>());
        }
    }

    /**
     * A value missing from kinds gets a null kind, which getKind later reports as ANY; an empty
     * values list adds nothing, not even the name.
     */
    public void addValues(String valuename, String defaultValue, List<String> values, Map<String, CellValue> kinds) {
        if (valuename == null || valuename.isEmpty()) {
            return;
        }
        for (String value : values) {
            addValue(valuename, defaultValue, value, kinds.get(value));
        }
    }

    public void addValue(String valuename, String defaultValue, String value, CellValue kind) {
        if (valuename == null || valuename.isEmpty()) {
            return;
        }
        // The first case-insensitive match wins, so "Size" and then "SIZE" share one slot; a
        // repeated value is appended to the list again while the map keeps only its latest kind.
        for (int i = 0; i < names.size(); i++) {
            if (valuename.equalsIgnoreCase(names.get(i))) {
                valueLists.get(i).add(value);
                valueMaps.get(i).put(value, kind);
                return;
            }
        }
        // All four lists grow together so that index i keeps pointing at the same name.
        names.add(valuename);
        values.add(defaultValue);
        List<String> l = new ArrayList<>();
        l.add(value);
        valueLists.add(l);
        Map<String, CellValue> m = new HashMap<>();
        m.put(value, kind);
        valueMaps.add(m);
    }

    /**
     * Returns the live list, so changing it would misalign the parallel lists.
     */
    public List<String> getNames() {
        return names;
    }

    public String getValue(String valuename) {
        for (int i = 0; i < names.size(); i++) {
            if (valuename.equalsIgnoreCase(names.get(i))) {
                String str = values.get(i);
                return str == null ? "" : str;
            }
        }
        return "";
    }

    public List<String> getValueList(String valuename) {
        for (int i = 0; i < names.size(); i++) {
            if (valuename.equalsIgnoreCase(names.get(i))) {
                List<String> l = valueLists.get(i);
                return l == null ? Collections.emptyList() : l;
            }
        }
        return Collections.emptyList();
    }

    public Map<String, CellValue> getValueMap(String valuename) {
        for (int i = 0; i < names.size(); i++) {
            if (valuename.equalsIgnoreCase(names.get(i))) {
                Map<String, CellValue> m = valueMaps.get(i);
                return m == null ? Collections.emptyMap() : m;
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Returns ANY when the name, the map or the value's kind is missing.
     */
    public CellValue getKind(String valueName, String value) {
        for (int i = 0; i < names.size(); i++) {
            if (valueName.equalsIgnoreCase(names.get(i))) {
                Map<String, CellValue> m = valueMaps.get(i);
                if (m == null) {
                    return CellValue.ANY;
                }
                CellValue kind = m.get(value);
                return kind == null ? CellValue.ANY : kind;
            }
        }
        return CellValue.ANY;
    }
}
