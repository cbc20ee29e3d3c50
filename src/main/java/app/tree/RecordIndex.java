/*
 * Maps each parent record to the list of children linked to it and answers child lookups, with
 * special cases for the sentinel and tagged records. When loaded is set, a parent with no links is
 * resolved by looking its title up in the workspace buffers, and the match is cached as its only
 * child.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RecordIndex {
    private Map<Record, Collection<Record>> childrenByParent = new HashMap<>();
    private final Workspace owner;
    private boolean loaded;

    public RecordIndex(Workspace owner) {
        this.owner = owner;
    }

    public void link(Record childs, Record par) {
        Collection<Record> byParent = childrenByParent.get(par);

        if (byParent == null) {
            byParent = new ArrayList<>();
            childrenByParent.put(par, byParent);
        }

        // Duplicates are kept, so linking the same pair twice lists the child twice.
        byParent.add(childs);
    }

    public Collection<Record> childrenOf(Record par) {
        // The sentinel and tagged parents are returned as their own single child.
        if (par.isSentinel() || par.hasTags()) return Collections.singletonList(par);
        Collection<Record> byParent = childrenByParent.get(par);

        if (byParent == null && loaded) {
            String key = par.getTitle();
            Record found = owner.getBuffers().findItem(key);
            if (found == null || found.hasTags()) return Collections.emptyList();

            link(found, par);
            return childrenByParent.get(par);
        }

        if (byParent == null) return Collections.emptyList();

        return byParent;
    }

    public int size() {
        return childrenByParent.size();
    }

}
