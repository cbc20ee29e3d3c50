/*
 * Builds a hashable key from a scope node plus the tree items named in a trigger node's text.
 * parse resolves each split piece, the constructor caches the hash, and equals compares the scope
 * and the ordered entry list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class MatchKey {

    private final ConfigNode scope;
    private final List<TreeItem2> entries;

    private int hash;

    private MatchKey(ConfigNode scope, List<TreeItem2> entries) {
        this.scope = scope;
        this.entries = entries;

        // XOR makes the hash ignore entry order and lets two equal entries cancel each other; a
        // null scope throws here.
        hash ^= this.scope.hashCode();

        for (TreeItem2 key : this.entries) {
            hash ^= key.hashCode();
        }
    }

    public static MatchKey parse(ConfigNode scopeNode, Node2 triggerNode) {
        List<TreeItem2> keys = new ArrayList<>();

        for (String s : Splitter.split(triggerNode.getText())) {
            TreeItem2 treeItem = ResourceHub.findItem(s);

            // Pieces that resolve to no item are dropped, and the rest keep their order.
            if (treeItem != null) {
                keys.add(treeItem);
            }
        }

        return new MatchKey(scopeNode, keys);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MatchKey other = (MatchKey)o;

        return this.scope.equals(other.scope)
                && this.entries.equals(other.entries);
    }

    public List<TreeItem2> getEntries() {
        return entries;
    }
}
