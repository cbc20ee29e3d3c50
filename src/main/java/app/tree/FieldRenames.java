package app.tree;

import java.util.HashMap;
import java.util.Map;

/** The fields chosen in one cell (a group and a record): for each branch of a catalogue, the child chosen. */
public class FieldRenames {
    private final NodeGroup scope;
    private final Record record;
    private final Map<Node, Node> renames = new HashMap<>();

    public FieldRenames(NodeGroup scope, Record record) {
        this.scope = scope;
        this.record = record;
    }

    public FieldRenames(FieldRenames other) {
        this(other.scope, other.record);
        // The copy has its own map, so later choices in either one leave the other alone. The
        // nodes themselves are shared.
        renames.putAll(other.renames);
    }

    /** Takes the node as the choice of the branch, in the workspace whose catalogues both stand in. */
    public void addRename(Node branch, Node node, Workspace workspace) {
        // The workspace is not used. A second choice for the same branch replaces the first.
        renames.put(branch, node);
    }

    /** The child chosen for the branch, or null. */
    public Node lookup(Node branch) {
        return renames.get(branch);
    }

    public Map<Node, Node> getRenames() {
        // This is the live map: changes made through it change these choices.
        return renames;
    }
}
