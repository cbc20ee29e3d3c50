/*
 * Walks the owning tree's registry nodes in registry order, yielding only nodes inside the owner's
 * selection closure. Each step prefetches the next match, so hasNext just checks for a pending
 * node and next returns it before prefetching again.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TreeIterator
implements Iterator<TreeNode5> {
    private TreeNode5 upcoming;
    private final List<TreeNode5> pending;
    final NodeTree2 owner;

    private TreeIterator(NodeTree2 owner) {
        this.owner = owner;
        // Copies the ordered nodes so popping them leaves the registry's list untouched.
        pending = new ArrayList<>(NodeTree2.treeOf(owner).getContext().getOrderedNodes());
        advance();
    }

    private void advance() {
        String context = DefinitionRegistry.getContext();
        try {
            search:
            while (true) {
                upcoming = pending.remove(0);
                do {
                    if (!NodeTree2.treeOf(owner).isInClosure(upcoming)) {
                        continue search;
                    }
                } while (context != null);
                return;
            }
        } catch (Exception e) {
            // An empty pending list makes remove(0) throw, which ends iteration here.
            upcoming = null;
        }
    }

    @Override
    public boolean hasNext() {
        return upcoming != null;
    }

    @Override
    public TreeNode5 next() {
        TreeNode5 current = upcoming;
        advance();
        return current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    TreeIterator(NodeTree2 owner, ConstructorTag3 marker) {
        this(owner);
    }
}
