package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stores verdicts per cell, with a version stamp for cache invalidation and a saved snapshot that can be restored. */
class FactLedger {
    public static final String traceTarget;

    private final Workspace world;

    private final TripleKeyMap<NodeGroup, Record, TreeItem2, PositionedRank> resultCache;
    private final MemberKey scratchKey;

    /** Verdicts indexed by (scope, item, node) key. */
    private final Map<MemberKey, CellValue> verdicts;
    private final Map<MemberKey, CellValue> savedVerdicts;

    /** Chosen answers per (scope, item) cell. */
    private final Map<EntityKey, MethodChains> overlays;
    private final Map<EntityKey, MethodChains> savedOverlays;

    private long version;
    private long savedVersion;

    private Navigator listener;

    private final EntityKey lookupKey;

    private static final String[] traceLabels;

    FactLedger(Workspace world) {
        resultCache = new TripleKeyMap<>();
        scratchKey = new MemberKey();
        verdicts = new HashMap<>();
        savedVerdicts = new HashMap<>();
        overlays = new HashMap<>();
        savedOverlays = new HashMap<>();
        version = Long.MIN_VALUE;
        savedVersion = Long.MIN_VALUE;
        lookupKey = new EntityKey();
        this.world = world;
    }

    /** Updates the version stamp and clears the lookup cache after any mutation. */
    void bumpVersion() {
        version = Clock.now();
        resultCache.clear();
    }

    /** Returns the current version stamp used by change caches. */
    long getVersion() {
        return version;
    }

    /** Snapshots the current verdict and overlay maps for later restore. */
    void saveState() {
        savedVerdicts.clear();
        savedVerdicts.putAll(verdicts);

        savedOverlays.clear();
        for (Map.Entry<EntityKey, MethodChains> e : overlays.entrySet()) {
            savedOverlays.put(e.getKey(), new MethodChains(e.getValue()));
        }

        savedVersion = version;
    }

    /** Restores verdict and overlay maps from the most recent snapshot. */
    void restoreState() {
        verdicts.clear();
        verdicts.putAll(savedVerdicts);
        overlays.clear();
        for (Map.Entry<EntityKey, MethodChains> e : savedOverlays.entrySet()) {
            overlays.put(e.getKey(), new MethodChains(e.getValue()));
        }

        version = savedVersion;
        resultCache.clear();
    }

    /**
     * Records a verdict for a cell, replacing any prior value.
     * 
     * Notifies the listener when the value changes.
     */
    void recordEntry(NodeGroup scope, Record item, TreeItem2 node, CellValue value) {
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[12], value);

        if (Record.isNone(item))
            return;
        if (value == null)
            value = CellValue.ANY;
        MemberKey key = new MemberKey(scope, item, node);
        if (listener != null && !item.hasTags()) {
            CellValue old = verdicts.get(key);
            if (differs(old, value))
                listener.addItem(new ApplyTask(this, scope, item, node, old, value));
        }
        boolean changed;
        if (CellValue.isUnset(value)) {
            changed = verdicts.remove(key) != null;
        } else {
            CellValue previous = verdicts.put(key, value);
            changed = previous != value;
        }
        if (changed) {
            bumpVersion();
        }
    }

    private boolean differs(CellValue old, CellValue value) {
        if (old == null)
            return !CellValue.isUnset(value);
        return !value.equals(old);
    }

    /** Look up the existing verdict for the exact (scope, item, node) cell, or ANY if none is set. */
    CellValue lookupVerdict(NodeGroup scope, Record item, TreeItem2 node) {
        if (Record.isNone(item)) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[14], CellValue.ANY);
            return CellValue.ANY;
        }
        CellValue result;
        if (item.hasTags()) {
            Rating rating = scope.getDefaultViewFor(node);
            if (rating != null) {
                result = rating.resolveCategory(ComplianceStandard.PILAR, item, scope.getEffectiveClass());
                if (traceTarget != null && node.getKey().equals(traceTarget))
                    DebugLog.logPair(traceLabels[9], result);
                return result;
            }
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[9], CellValue.ANY);
            return CellValue.NA;
        }
        scratchKey.set(scope, item, node);
        result = verdicts.get(scratchKey);
        if (result == null)
            result = CellValue.ANY;
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[9], result);
        return result;
    }

    /** Full answer resolution with positional search fallback; results are cached per cell. */
    PositionedRank lookupResult(NodeGroup scope, Record item, TreeItem2 node) {
        if (scope == null || Record.isNone(item)) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[13], (Object) traceLabels[0]);
            return null;
        }

        PositionedRank cached = resultCache.get(scope, item, node);
        if (cached != null) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[11], cached.value);
            return cached;
        }

        PositionedRank result = searchResult(scope, item, node);
        if (result == null)
            resultCache.remove(scope, item, node);
        else
            resultCache.put(scope, item, node, result);
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[11], result == null ? (Object) traceLabels[0] : (Object) result.value);

        return result;
    }

    private PositionedRank searchResult(NodeGroup scope, Record item, TreeItem2 node) {
        PositionedRank result;
        if (item.hasTags()) {
            CellValue value = lookupVerdict(scope, item, node);
            result = new PositionedRank(value, Position.HERE);
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[6], result);
            return result;
        }

        // Exact match takes priority.
        scratchKey.set(scope, item, node);
        CellValue value = verdicts.get(scratchKey);
        if (value != null) {
            return new PositionedRank(value, Position.HERE);
        }

        if (world.getPreferencesEditor().count() == 0) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[10], (Object) traceLabels[7]);
            result = searchUpward(scope, scope, item, node);
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[10], result);
            return result;
        }

        result = searchDownward(item, scope, item, node);
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[10], result);
        return result;
    }

    private PositionedRank searchUpward(NodeGroup origScope, NodeGroup scope, Record item, TreeItem2 node) {
        if (scope == null || Record.isNone(item)) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[5], (Object) traceLabels[0]);
            return null;
        }

        // Walk up the parent scopes; when they run out, start again at the original scope one item higher.
        while (true) {
            scope = scope.getParent();
            if (scope == null) {
                scope = origScope;
                item = item.getVisibleParent();
            }
            if (scope == null)
                break;
            if (Record.isNone(item))
                break;

            scratchKey.set(scope, item, node);
            CellValue value = verdicts.get(scratchKey);
            Position position = scope == origScope ? Position.PHASE_BEFORE : Position.PLANE_BELOW;
            if (value != null && value != CellValue.NA) {
                PositionedRank result = new PositionedRank(value, position);
                if (traceTarget != null && node.getKey().equals(traceTarget))
                    DebugLog.logPair(traceLabels[8], result);
                return result;
            }
        }

        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[8], (Object) traceLabels[0]);
        return null;
    }

    private PositionedRank searchDownward(Record origRecord, NodeGroup scope, Record item, TreeItem2 node) {
        if (scope == null || Record.isNone(item)) {
            if (traceTarget != null && node.getKey().equals(traceTarget))
                DebugLog.logPair(traceLabels[1], (Object) traceLabels[2]);
            return null;
        }

        Position position = Position.PHASE_BEFORE;
        CellValue value;
        do {
            item = item.getVisibleParent();
            if (item == null) {
                item = origRecord;
                scope = scope.getParent();
                position = Position.PLANE_BELOW;
            }
            if (scope == null || Record.isNone(item)) {
                if (traceTarget != null && node.getKey().equals(traceTarget))
                    DebugLog.logPair(traceLabels[3], (Object) traceLabels[0]);
                return null;
            }
            scratchKey.set(scope, item, node);
            value = verdicts.get(scratchKey);
        } while (value == null || value == CellValue.NA);

        PositionedRank result = new PositionedRank(value, position);
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[3], result);
        return result;
    }

    /** Delete a verdict from the specific (scope, item) level it was stored on. */
    void forgetEntry(NodeGroup scope, Record item, TreeItem2 node) {
        if (traceTarget != null && node.getKey().equals(traceTarget))
            DebugLog.logPair(traceLabels[4], (Object) "");
        if (Record.isNone(item))
            return;
        MemberKey key = new MemberKey(scope, item, node);
        if (listener != null && !item.hasTags()) {
            CellValue value = verdicts.get(key);
            if (value != null)
                listener.addItem(new ApplyTask(this, scope, item, node, value, CellValue.ANY));
        }
        boolean removed = verdicts.remove(key) != null;
        if (removed) {
            bumpVersion();
        }
    }

    /** Copies verdicts from one record to another where the target has no constrained verdict yet. */
    void rebaseLevel(Record oldItem, Record newItem) {
        if (newItem == null)
            return;
        MemberKey newKey = new MemberKey();
        Map<MemberKey, CellValue> updates = new HashMap<>();
        for (Map.Entry<MemberKey, CellValue> entry : verdicts.entrySet()) {
            MemberKey key = entry.getKey();
            if (key.getNames() != oldItem)
                continue;
            CellValue val = entry.getValue();
            if (CellValue.isUnset(val))
                continue;
            if (val.isConstrained())
                continue;
            newKey.set(key.getOwner(), newItem, key.getDescriptor());
            CellValue newVal = verdicts.get(newKey);
            if (newVal == null)
                newVal = CellValue.ANY;
            if (CellValue.isUnset(newVal) || newVal.isConstrained())
                updates.put(new MemberKey(newKey), val);
        }
        verdicts.putAll(updates);
        bumpVersion();
    }

    /** Read access to the verdict map. */
    Map<MemberKey, CellValue> getVerdicts() {
        return verdicts;
    }

    /** Removes all verdicts stored for the given record. */
    void removeLevel(Record id) {
        for (MemberKey key : keysAtLevel(id))
            verdicts.remove(key);
        bumpVersion();
    }

    /** Removes all verdicts owned by the given node group. */
    void removePlane(NodeGroup scope) {
        for (MemberKey key : keysOfPlane(scope))
            verdicts.remove(key);
        bumpVersion();
    }

    /** Migrates all verdicts from one plane to its parent plane. */
    void movePlaneEntries(NodeGroup scope) {
        NodeGroup parent = scope.getParent();
        for (MemberKey key : keysOfPlane(scope)) {
            CellValue value = verdicts.remove(key);
            if (value == null)
                continue;
            key.set(parent, key.getNames(), key.getDescriptor());
            verdicts.put(key, value);
        }
        bumpVersion();
    }

    private List<MemberKey> keysAtLevel(Record target) {
        List<MemberKey> matched = new ArrayList<>();
        for (MemberKey key : verdicts.keySet()) {
            if (target == key.getNames())
                matched.add(key);
        }
        return matched;
    }

    private List<MemberKey> keysOfPlane(NodeGroup plane) {
        List<MemberKey> matched = new ArrayList<>();
        for (MemberKey key : verdicts.keySet()) {
            if (plane == key.getOwner())
                matched.add(key);
        }
        return matched;
    }

    /** Writes settings and the resolution overlays to an XML writer. */
    public void applyDelta(CompactXmlWriter writer, boolean filter) {
        var xt = new OverlayApplier(world);

        xt.writeSettings(writer, filter);
        xt.writeNestedEntries(writer, filter, overlays);
    }

    /** Patches the verdict and overlay state from an incoming XML source. */
    public void applyPatch(Node2 root) {
        if (root == null)
            return;
        var xt = new OverlayApplier(world);

        xt.readMappings(root, verdicts);
        xt.readMultiEntries(root);
        xt.readDependencies(root);
    }

    /** Adds a dependency chain overlay for the specified cell. */
    public void addOverlay(NodeGroup scope, Record item, TreeItem2 answer) {
        if (answer == null)
            return;
        lookupKey.set(scope, item);
        MethodChains ov = overlays.get(lookupKey);
        if (ov == null) {
            var k = new EntityKey(scope, item);
            ov = new MethodChains(scope, item);
            overlays.put(k, ov);
        }
        ov.addChain(answer);
        bumpVersion();
    }

    /** Resolves the chosen child answer of a decision node for the given cell, recording a newly found choice. */
    public TreeItem2 resolve(TreeItem2 decision, NodeGroup scope, Record item) {
        if (Record.isNone(item))
            return null;

        if (decision == null || decision.getDepth() != 2 || decision.getChildren().isEmpty())
            return null;

        if (decision.getClass() == ClauseWrapper.class)
            decision = decision.getBranch();

        if (item.hasTags())
            return pickBestCandidate(decision, scope);

        TreeItem2 answer = resolveCached(decision, scope, item);
        if (answer != null)
            return answer;

        answer = resolveInCells(decision, scope, item);

        if (answer == null)
            answer = pickFallback(decision);

        if (answer != null)
            addOverlay(scope, item, answer);
        return answer;
    }

    private TreeItem2 resolveInCells(TreeItem2 decision, NodeGroup scope, Record clause) {
        for (var step : new RecordChain(world, clause, scope)) {
            TreeItem2 ch = resolveCached(decision, step.link, step.record);
            if (ch != null)
                return ch;
        }
        return null;
    }

    private TreeItem2 pickFallback(TreeItem2 decision) {
        for (TreeItem2 ch : decision.getChildren()) {
            if (ch.isSelectable())
                return ch;
        }
        return decision.getChildren().get(0);
    }

    private TreeItem2 pickBestCandidate(TreeItem2 decision, NodeGroup scope) {
        TreeItem2 answer = null;
        Rating rating = null;
        for (TreeItem2 ch : decision.getChildren()) {
            if (ch.isVisible())
                continue;
            if (answer == null) {
                answer = pickFallback(decision);
                rating = scope.getDefaultViewFor(ch);
            }
            Rating r = scope.getDefaultViewFor(ch);
            if (r == null)
                continue;
            if (rating == null || r.getScore() > rating.getScore()) {
                answer = ch;
                rating = r;
            }
        }
        return answer;
    }

    private TreeItem2 resolveCached(TreeItem2 decision, NodeGroup scope, Record item) {
        if (decision.getClass() == ClauseWrapper.class)
            decision = decision.getBranch();
        lookupKey.set(scope, item);
        MethodChains ov = overlays.get(lookupKey);
        if (ov == null)
            return null;
        return ov.lookup(decision);
    }

    /** Read access to the resolution overlays. */
    Map<EntityKey, MethodChains> getOverlays() {
        return overlays;
    }

    /** Whether some entry of the node's array is not what its predecessor resolves to for the cell. */
    boolean isIncomplete(NodeGroup scope, Record item, TreeItem2 node) {
        return !allSatisfied(scope, item, node);
    }

    /** Whether every entry of the node's array is what its predecessor resolves to for the cell. */
    public boolean allSatisfied(NodeGroup scope, Record item, TreeItem2 node) {
        for (TreeItem2 n : node.getChildArray()) {
            TreeItem2 prev = n.getPrevious();
            if (resolve(prev, scope, item) != n)
                return false;
        }
        return true;
    }

    /** Attaches a navigator that is notified of verdict changes. */
    void setListener(Navigator n) {
        this.listener = n;
    }

    Navigator getListener() {
        return listener;
    }

    /** Marks the descriptors of all non-unset verdicts on the given records, with their predecessors. */
    void markVisited(Map<NodeGroup, BitSet> map, List<Record> keys) {
        for (MemberKey key : verdicts.keySet()) {
            if (CellValue.isUnset(verdicts.get(key)))
                continue;
            if (!keys.contains(key.getNames()))
                continue;
            BitSet visited = map.get(key.getOwner());
            if (visited == null)
                continue;
            TreeItem2 n = key.getDescriptor();
            while (n != null && !visited.get(n.getIndex())) {
                visited.set(n.getIndex());
                n = n.getPrevious();
            }
        }
    }

    /** Copies the verdicts and resolution overlays stored for newId over to oldId. */
    void rebaseOverlayLevel(Record oldId, Record newId) {
        Set<MemberKey> ks = new HashSet<>(verdicts.keySet());
        for (MemberKey key : ks) {
            Record p = key.getNames();
            if (p != newId)
                continue;
            MemberKey copiedKey = new MemberKey(key.getOwner(), oldId, key.getDescriptor());
            verdicts.put(copiedKey, verdicts.get(key));
        }

        Set<EntityKey> ks2 = new HashSet<>(overlays.keySet());
        for (EntityKey key : ks2) {
            Record p = key.getLocator();
            if (p != newId)
                continue;
            EntityKey copiedKey = new EntityKey(key.getScope(), oldId);
            MethodChains source = overlays.get(key);
            MethodChains copy = new MethodChains(key.getScope(), oldId);
            overlays.put(copiedKey, copy);
            Map<TreeItem2, TreeItem2> sourceChains = source.getChains();
            Map<TreeItem2, TreeItem2> copyChains = copy.getChains();
            copyChains.putAll(sourceChains);
        }
    }

    /** Copies a resolution overlay from one (scope, item) cell to another, possibly across different ledgers. */
    public void copyOverlay(NodeGroup dstScope, Record dstRecord, NodeGroup srcScope, Record srcRecord, FactLedger srcLedger) {
        this.lookupKey.set(srcScope, srcRecord);
        var dstKey = new EntityKey(dstScope, dstRecord);
        MethodChains source = srcLedger.overlays.get(lookupKey);
        if (source == null)
            return;
        MethodChains copy = new MethodChains(dstScope, dstRecord);
        copy.getChains().putAll(source.getChains());
        overlays.put(dstKey, copy);
    }

    static {
        String[] decoded = new String[15];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer:
        while (dataLength > 0) {
            int key = 22;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 56;
                            break;
                        case 2:
                            mask = 111;
                            break;
                        case 3:
                            mask = 24;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0016';
                        offset = -1;
                        break;
                }
                key = 41;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
        traceLabels = decoded;
        traceTarget = null;
    }

}
