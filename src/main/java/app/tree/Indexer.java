package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The requirements of a workspace, indexed by the module that each one belongs to. */
public class Indexer {

    /** The section the requirements are saved in, and the element of each. */
    static final String SECTION = "requirements";
    static final String TAG = "requirement";

    private final Workspace workspace;
    /**
     * Linked map: modules keep the order their first requirement arrived in, which is also the
     * order writeTo saves them in.
     */
    private final Map<ModuleNode, List<Requirement>> byModule = new LinkedHashMap<>();

    public Indexer(Workspace workspace) {
        this.workspace = workspace;
    }

    /** Adds the requirements that the child elements of the given section describe. */
    public void load(Node2 section) {
        for (Node2 child : section.getElements()) {
            List<Requirement> read = Requirement.parseAll(workspace, child);
            // A null result from parseAll adds nothing for that element.
            if (read != null) {
                for (Requirement requirement : read) {
                    add(requirement);
                }
            }
        }
    }

    public void add(Requirement requirement) {
        List<Requirement> list = byModule.get(requirement.getOwner());
        if (list == null) {
            list = new ArrayList<>();
            byModule.put(requirement.getOwner(), list);
        }
        // A requirement equal to one already listed for its module is not added twice.
        if (!list.contains(requirement)) {
            list.add(requirement);
        }
    }

    /** The modules that have requirements. */
    public Collection<ModuleNode> items() {
        // A read-only view: it follows later additions but cannot be changed through it.
        return Collections.unmodifiableSet(byModule.keySet());
    }

    public List<Requirement> requirementsFor(ModuleNode module) {
        List<Requirement> list = byModule.get(module);
        // Never null; a module without requirements gives an empty list.
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    /** The first record that the requirement applies in: a requirement holds no period of its own, so the workspace's first; null while there is none. */
    public Record findStart(Requirement requirement) {
        List<Record> records = workspace.getBuffers().getItems();
        return records.isEmpty() ? null : records.get(0);
    }

    /** The last record that the requirement applies in: the workspace's last; null while there is none. */
    public Record findEnd(Requirement requirement) {
        List<Record> records = workspace.getBuffers().getItems();
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    /** Writes the requirements as {@link #load} reads them back. */
    public void writeTo(CompactXmlWriter writer, boolean compact) {
        // Requirements go out grouped by module, in the order items() gives, each as a TAG element
        // inside the section.
        writer.name(SECTION);
        for (List<Requirement> list : byModule.values()) {
            for (Requirement requirement : list) {
                requirement.writeTo(writer, TAG, compact);
            }
        }
        writer.value(SECTION);
    }
}
