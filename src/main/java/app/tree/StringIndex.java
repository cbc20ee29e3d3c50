package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of unique strings. When we add a String, the operation returns
 * a 1-based number now identifying that string. This number increases each time
 * we add something new.
 */
public class StringIndex {
    private List<String> values = new ArrayList<>();

    // Note: indexes are 1-based
    public int getOrAddIndex(String value) {
        int i = values.indexOf(value);
        if (i >= 0) {
            return i + 1;
        } else {
            values.add(value);
            return values.size();
        }
    }

    public int size() {
        return values.size();
    }

    public String valueAt(int index) {
        try {
            return values.get(index - 1);
        } catch(Exception ex) {
            return "";
        }
    }
}
