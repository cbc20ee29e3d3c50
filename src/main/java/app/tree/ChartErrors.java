package app.tree;

/**
 * The context in which an item's estimate is computed: the item (its module, threat entry, dimension and terms),
 * the node group that scores it, and the rendered source of the catalog being evaluated.
 */
public class ChartErrors {
    private final Item item;
    private final NodeGroup group;
    private CachingRule source;
    private RuleContext ruleContext;

    public ChartErrors(Item item, NodeGroup group) {
        this.item = item;
        this.group = group;
    }

    public Workspace getWorkspace() {
        return getModule().project;
    }

    public ModuleNode getModule() {
        return item.getModule();
    }

    public ThreatEntry getThreatEntry() {
        return item.getKey();
    }

    public CatalogKey getCatalogKey() {
        return item.getAxis();
    }

    public FlagSnapshot getCell() {
        return item.getCell();
    }

    public CashFlow getCashFlow() {
        return item.getBrush();
    }

    /** The group given, else the profile of the item's module. */
    public NodeGroup getNodeGroup() {
        // Evaluated on each call, so a missing group follows the module's current profile.
        return group != null ? group : getModule().getProfile();
    }

    public RuleContext getRuleContext() {
        // Built once, from the group in force at the first call. Later profile changes do not
        // reach it.
        if (ruleContext == null) {
            ruleContext = new RuleContext(getNodeGroup());
        }
        return ruleContext;
    }

    /** The threat rules of the entry, which items with a style must match. */
    public ContextRule getContextRule() {
        ThreatEntry entry = getThreatEntry();
        // A missing entry gives a rule built from null threats.
        return new ContextRule(entry == null ? null : entry.getThreats());
    }

    /** A risk estimate: the entry names threats. */
    public boolean isRisk() {
        ThreatEntry entry = getThreatEntry();
        // A missing entry is never a risk.
        return entry != null && !entry.getThreats().isEmpty();
    }

    /** An impact estimate: resource records are loaded for the entry. */
    public boolean hasImpact() {
        ThreatEntry entry = getThreatEntry();
        return entry != null && RecordTable.getRecords(entry.getKey()) != null;
    }

    /** Keeps the rendered source whose scores the following calls read. */
    public void record(CachingRule source) {
        // Replaces any earlier source. Call it before scoreOf, resolveChild and childFor, which
        // read it.
        this.source = source;
    }

    /** Whether the node group lets the node take part. */
    public boolean accepts(TreeNode2 node) {
        // Only a NO decision keeps a node out; every other decision lets it take part.
        return node != null && getNodeGroup().getDefaultFunction().decide(node) != Decision.NO;
    }

    /** The node's score for the record from the recorded source; -2 when there is none. */
    public double scoreOf(TreeNode2 node, Record record) {
        if (source == null) {
            // Any negative score means no score, as childFor's test shows.
            return -2.0;
        }
        return node.score(source, record);
    }

    /** Reports the node to the item as one that took part in its estimate. */
    public void mark(TreeNode2 node) {
        item.visit(node);
    }

    /** Whether a branch at this depth combines its children level by level. */
    public boolean supportsLevel(int depth) {
        // Only the first level below a group that is not the root.
        return depth == 1 && !getNodeGroup().isRoot();
    }

    /** The child of the node that the record is directed to. */
    public Node resolveChild(Node node, Record record) {
        // Passes the recorded source, which is null until record has been called.
        return node.resolveTarget(getNodeGroup(), record, source);
    }

    /** The first child of the item that has a score for the record. */
    public TreeItem2 childFor(TreeItem2 item, Record record) {
        for (TreeItem2 child : item.getChildren()) {
            // The first child in order wins. The result is null when no child scores, including
            // before record.
            if (scoreOf(child, record) >= 0.0) {
                return child;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(item);
    }
}
