package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReverseLinkMap {
    private final Workspace owner;
    private Map<Scope,Collection<Scope>> links = new HashMap<Scope,Collection<Scope>>();
    private boolean resolving; 

    public ReverseLinkMap(Workspace owner) {
        this.owner = owner;
    }

    public void link(Scope linked, Scope group) {
        Collection<Scope> held = links.get(group);
        if (held == null) {
            held = new ArrayList<Scope>();
            links.put(group, held);
        }
        held.add(linked);
    }

    public Collection<Scope> getLinked(Scope group) {
        Collection<Scope> linked = links.get(group);
        if (linked == null && resolving) {
            Scope document = owner.getDocuments().findByName(group.getName());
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
