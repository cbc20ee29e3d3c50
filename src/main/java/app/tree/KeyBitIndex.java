package app.tree;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class KeyBitIndex {

    private Map<Integer, BitSet> bitsByKey = new HashMap<>();

    public int findKey(Node node) {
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

    public void mark(Node node, int key) {
        BitSet bitsForKey = bitsByKey.get(key);
        if (bitsForKey == null) {
            bitsForKey = new BitSet();
            bitsByKey.put(key, bitsForKey);
        }
        bitsForKey.set(node.getIndex());
    }

    /** The key a node was marked with; only catalogue nodes are marked, so any other node has none (0). */
    public int findKey(TreeNode2 node) {
        return node instanceof Node ? findKey((Node) node) : 0;
    }

    /** The key a node was marked with, by the name that the tree report writer's rows give it. */
    public int rate(TreeNode2 node) {
        return findKey(node);
    }
}
