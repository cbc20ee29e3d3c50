/*
 * Maps names to CellValue kinds; registering a name again replaces its earlier kind.
 */
package app.tree;

import java.util.HashMap;

public class Registry2 {

    private HashMap<String, CellValue> entries = new HashMap<>();

    public void register(String name, CellValue kind) {
        entries.put(name, kind);
    }
}
