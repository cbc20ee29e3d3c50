package app.tree;

import java.util.HashMap;

public class Registry2 {

    private HashMap<String, ValueKind> entries = new HashMap<>();

    public void register(String name, ValueKind kind) {
        entries.put(name, kind);
    }
}
