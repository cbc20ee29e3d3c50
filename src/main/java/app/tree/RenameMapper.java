package app.tree;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The workspace's history of answers: the verdicts and chosen answers of tree items (a
 * {@link FactLedger}) and of nodes (a {@link RuleCache}), with the navigator that records
 * their changes for undo.
 */
public class RenameMapper {
    /**
     * Static, so every instance shares it through getCache and setCache.
     */
    private static int[] cache = new int[2];
    private final FactLedger methods;
    private final RuleCache fields;
    private final Navigator navigator = new Navigator();

    public RenameMapper(Workspace workspace) {
        methods = new FactLedger(workspace);
        fields = new RuleCache(workspace);
        // Both stores report their changes to the navigator, which records them for undo.
        methods.setListener(navigator);
        fields.setListener(navigator);
    }

    public static int[] getCache() {
        return cache;
    }

    public static void setCache(int[] value) {
        cache = value;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /** The number of stored verdicts and values. */
    public int getSize() {
        // Counts the item verdicts plus the node entries; overlays and states are not included.
        return methods.getVerdicts().size() + fields.getEntries().size();
    }

    /** Drops the cached results. */
    public void flush() {
        methods.bumpVersion();
        fields.invalidate();
    }

    /** Takes a snapshot that {@link #unlock()} returns to. */
    public void lock() {
        methods.saveState();
        fields.saveSnapshot();
    }

    /**
     * Returns both stores to the snapshot taken by lock.
     */
    public void unlock() {
        methods.restoreState();
        fields.restoreSnapshot();
    }

    /** Starts a batch of record changes, which the undo history cannot follow. */
    public void prepare() {
        // Clearing the navigator drops the undo history recorded so far.
        navigator.clear();
    }

    public void registerMethod(NodeGroup scope, Record record, TreeItem2 answer) {
        methods.addOverlay(scope, record, answer);
    }

    public TreeItem2 findMethod(TreeItem2 decision, NodeGroup scope, Record record) {
        return methods.resolve(decision, scope, record);
    }

    public CellValue getMethodAction(NodeGroup scope, Record record, TreeItem2 item) {
        return methods.lookupVerdict(scope, record, item);
    }

    public PositionedRank getMethodEntry(NodeGroup scope, Record record, TreeItem2 item) {
        return methods.lookupResult(scope, record, item);
    }

    public void mapMethod(TreeItem2 item, NodeGroup scope, Record record, CellValue value) {
        methods.recordEntry(scope, record, item, value);
    }

    public void removeMethod(TreeItem2 item, NodeGroup scope, Record record) {
        methods.forgetEntry(scope, record, item);
    }

    /**
     * Copies from the item store of the source mapper into this one, from the source cell to the
     * target cell.
     */
    public void copyMethod(NodeGroup scope, Record record, NodeGroup sourceScope, Record sourceRecord, RenameMapper source) {
        methods.copyOverlay(scope, record, sourceScope, sourceRecord, source.methods);
    }

    public void registerField(NodeGroup scope, Record record, Node field) {
        fields.recordState(scope, record, field);
    }

    public Node findField(Node branch, NodeGroup scope, Record record) {
        return fields.resolveAndCache(branch, scope, record);
    }

    public CellValue getFieldAction(NodeGroup scope, Record record, Node field) {
        return fields.lookup(scope, record, field);
    }

    public CellValue getFieldRecord(NodeGroup scope, Record record, Node field) {
        return fields.resolve(scope, record, field);
    }

    public void mapField(Node field, NodeGroup scope, Record record, CellValue value) {
        fields.put(scope, record, field, value);
    }

    /**
     * The node store's counterpart of copyMethod; it also takes a catalog.
     */
    public void copyField(Catalog catalog, NodeGroup scope, Record record, NodeGroup sourceScope, Record sourceRecord, RenameMapper source) {
        fields.importFrom(catalog, scope, record, sourceScope, sourceRecord, source.fields);
    }

    /** Whether each choice below the node is what its branch resolves to for the cell. */
    public boolean isEligible(NodeGroup scope, Record record, TreeNode2 node) {
        // Tree items are checked in the item store; any other node must be a Node, or the cast
        // fails.
        if (node instanceof TreeItem2) {
            return methods.allSatisfied(scope, record, (TreeItem2) node);
        }
        return fields.isCovered(scope, record, (Node) node);
    }

    /** The answers of the old record are given to the new one. */
    public void addNameMapping(Record oldRecord, Record newRecord) {
        methods.rebaseLevel(oldRecord, newRecord);
        fields.moveLocator(oldRecord, newRecord);
    }

    /** The answers of a removed record are dropped. */
    public void mapName(Record record) {
        methods.removeLevel(record);
        fields.removeByLocator(record);
    }

    /** The answers of the second record are copied to the first. */
    public void renameClass(Record target, Record source) {
        // Note the argument order: the target record comes first, the source second.
        methods.rebaseOverlayLevel(target, source);
        fields.copyLocator(target, source);
    }

    /** The answers of a removed group move to its parent. */
    public void mapClass(NodeGroup scope) {
        methods.movePlaneEntries(scope);
        fields.rebaseScope(scope);
    }

    /** The answers of a removed group are dropped. */
    public void unmapClass(NodeGroup scope) {
        methods.removePlane(scope);
        fields.removeByScope(scope);
    }

    public void initVisibility(Map<NodeGroup, BitSet> visible, List<Record> records) {
        methods.markVisited(visible, records);
    }

    public Map<MemberKey, CellValue> getMemberMap() {
        return methods.getVerdicts();
    }

    public Map<EntityKey, MethodChains> getEntryMap() {
        return methods.getOverlays();
    }

    public Map<TargetKey, CellValue> getRenameMap() {
        return fields.getEntries();
    }

    public Map<EntityKey, FieldRenames> getFieldMap() {
        return fields.getStates();
    }

    /** The names of the catalogs that hold stored values. */
    public Collection<String> getNames() {
        return fields.getTypeNames();
    }

    /**
     * The item store is written first, then the node store.
     */
    public void writeTo(CompactXmlWriter writer, boolean compact) {
        methods.applyDelta(writer, compact);
        fields.persist(writer, compact);
    }
}
