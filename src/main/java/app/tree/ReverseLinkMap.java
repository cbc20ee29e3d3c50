/*
 * Maps each NodeGroup to the groups linked to it, filled by link calls. getLinked returns the
 * stored collection or an empty list; while the resolving flag is set, an unknown group is
 * searched among the workspace documents by name and, if found, recorded as linked before being
 * returned.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReverseLinkMap {
    private final Workspace owner;
    private Map<NodeGroup,Collection<NodeGroup>> links = new HashMap<NodeGroup,Collection<NodeGroup>>();
    private boolean resolving; 

    public ReverseLinkMap(Workspace owner) {
        this.owner = owner;
    }

    /**
     * Appends without a duplicate check, so linking the same pair twice lists it twice.
     */
    public void link(NodeGroup linked, NodeGroup group) {
        Collection<NodeGroup> held = links.get(group);
        if (held == null) {
            held = new ArrayList<NodeGroup>();
            links.put(group, held);
        }
        held.add(linked);
    }

    /**
     * A recorded group gets the live stored list itself.
     */
    public Collection<NodeGroup> getLinked(NodeGroup group) {
        Collection<NodeGroup> linked = links.get(group);
        if (linked == null && resolving) {
            NodeGroup document = owner.getDocuments().findByName(group.getName());
            if (document == null) {
                return Collections.emptyList();
            }
            else {
                link(document, group);
                return links.get(group);
            }
        }
        else if (linked == null) {
            return Collections.emptyList();
        }
        else {
            return linked;
        }
    }

    public int size() {
        return links.size();
    }
}
