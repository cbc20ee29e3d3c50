package app.tree;

import java.util.HashMap;
import java.util.Map;

/** The texts that a tree node shows in its cells, by node group and record. */
public class CellEvaluator {
    private final Map<EntityKey, String> texts = new HashMap<>();

    public void put(EntityKey key, String text) {
        texts.put(key, text);
    }

    /** The text of the node's cell for the group and the record, or null when it has none. */
    public String evaluate(NodeGroup group, Record record) {
        // A new key is built for each lookup, so it matches only through EntityKey's equals and
        // hashCode.
        return texts.get(new EntityKey(group, record));
    }

    /** How many cells of the node hold a text. */
    public int size() {
        return texts.size();
    }
}
