package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
 * Keep the keys and values in separate lists but keep them in the same order so that
 * iterating over them will yield identical orders. Allow for updating an existing value.
 */
public class OrderedMap<K,V> {

    private final ArrayList<K> keys = new ArrayList<>();
    private final ArrayList<V> valueList = new ArrayList<>();

    public void put(K key, V value) {
        int mode = DialogReporter.getMode();

        for (int index = 0; index < keys.size(); index++) {
            boolean found = Objects.equals(keys.get(index), key);
            if (mode == 0) {
                return;
            }
            if (found) {
                // key already exists
                valueList.set(index, value);
                return;
            }
        }
        // new key
        keys.add(key);
        valueList.add(value);
    }

    public V get(K key) {
        int mode = DialogReporter.getMode();

        for (int index = 0; index < keys.size(); index++) {
            if (Objects.equals(keys.get(index), key)) {
                return valueList.get(index);
            }
            if (mode == 0) {
                break;
            }
        }
        return null;
    }

    public List<V> values() {
        return valueList;
    }
}
