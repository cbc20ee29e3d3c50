package app.tree;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class KeyBitIndex {

    private Map<Integer, BitSet> bitsByKey = new HashMap<>();

    public int findKey(TreeNode2 node) {
        boolean tmpActive = SignatureVisitor.isLive();
        for (Integer key : bitsByKey.keySet()) {
            boolean match = bitsByKey.get(key).get(node.getIndex());
            if (!tmpActive) {
                return match ? 1 : 0;
            }
            if (match) {
                return key;
            }
            if (!tmpActive) break;
        }
        return 0;
    }

    public void mark(TreeNode2 node, int key) {
        BitSet bitsForKey = bitsByKey.get(key);
        if (bitsForKey == null) {
            bitsForKey = new BitSet();
            bitsByKey.put(key, bitsForKey);
        }
        bitsForKey.set(node.getIndex());
    }

    /** The level marked for the node (0: none), by the name that the report generator's rows give it. */
    public int levelOf(TreeNode2 node) {
        return findKey(node);
    }

    /** The key a node was marked with, by the name that the tree report writer's rows give it. */
    public int rate(TreeNode2 node) {
        return findKey(node);
    }
}
