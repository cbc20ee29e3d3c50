package app.tree;

import java.util.HashMap;
import java.util.Map;

/** The answers chosen in one cell (a group and a record): for each decision of the tree, the child chosen. */
public class MethodChains {
    private final NodeGroup scope;
    private final Record record;
    private final Map<TreeItem2, TreeItem2> chains = new HashMap<>();

    public MethodChains(NodeGroup scope, Record record) {
        this.scope = scope;
        this.record = record;
    }

    /**
     * The copy gets its own map. The answer items in it are the same objects as in the other
     * chains.
     */
    public MethodChains(MethodChains other) {
        this(other.scope, other.record);
        chains.putAll(other.chains);
    }

    /** Takes the answer as the choice of the decision it stands under. */
    public void addChain(TreeItem2 answer) {
        // The key is the answer's previous item, so a later answer under the same decision
        // replaces the earlier one.
        chains.put(answer.getPrevious(), answer);
    }

    /** The answer chosen for the decision, or null. */
    public TreeItem2 lookup(TreeItem2 decision) {
        return chains.get(decision);
    }

    public Map<TreeItem2, TreeItem2> getChains() {
        // This is the live map, so changes made through it change these chains.
        return chains;
    }
}
