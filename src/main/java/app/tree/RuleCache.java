/*
 * Holds the explicit cell values of a tree keyed by (group, record, node), answers lookups on
 * them, and resolves missing values by walking up the group and record parent chains, memoizing
 * what it finds. Every change to the value entries or the rename states calls invalidate, which
 * restamps the cache and drops the memo so inherited results are recomputed. A second map keeps,
 * per (group, record) pair, the FieldRenames that pick a child for each depth-2 branch; coverage
 * checks and fallback searches read and fill it. Both maps can be copied to a saved snapshot and
 * restored, and an optional listener receives a ScopedAction for each real change to an untagged
 * value.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RuleCache {

    private final Workspace store;
    /**
     * Reused mutable key for every map probe. It must be copied with new TargetKey(probe) before
     * it is stored, because later calls set it again and would change a key already held by a map.
     */
    private final TargetKey probe = new TargetKey();
    /**
     * Explicit values as set by put, removed by remove, and filled when read from XML.
     */
    private final Map<TargetKey, CellValue> entries;
    private final Map<TargetKey, CellValue> savedEntries;
    /**
     * Results computed by resolve and resolveRecursive, valid only until the next invalidate.
     */
    private final Map<TargetKey, CellValue> memo;
    /**
     * Rename states per (group, record) pair. Lookups use lookupKey, and only fresh EntityKey
     * instances are stored as keys.
     */
    private final Map<EntityKey, FieldRenames> states;
    private final Map<EntityKey, FieldRenames> savedStates;
    /**
     * Set from Clock.now on every invalidate, and starts at Long.MIN_VALUE until the first change.
     */
    private long stamp;
    private long savedStamp;
    private Navigator listener;
    /**
     * Reused probe for states. EntityKey.set also resets its cached hash, so each reuse hashes the
     * new pair.
     */
    private final EntityKey lookupKey;

    RuleCache(Workspace store) {
        int[] known = RenameMapper.getCache();

        entries = new HashMap<>();
        savedEntries = new HashMap<>();
        memo = new HashMap<>();
        states = new HashMap<>();
        savedStates = new HashMap<>();
        stamp = Long.MIN_VALUE;
        savedStamp = Long.MIN_VALUE;
        lookupKey = new EntityKey();

        this.store = store;
        if (TextUtil.getCurrent() != null) {
            RenameMapper.setCache(new int[2]);
        }
    } // RuleCache

    /**
     * Called after each change because memoized values derive from entries and states, and stale
     * ones would be returned otherwise.
     */
    void invalidate() {
        stamp = Clock.now();
        memo.clear();
    } // invalidate

    void saveSnapshot() {
        int[] known = RenameMapper.getCache();

        // Keys and values are shared with the live map; only the map itself is new.
        savedEntries.clear();
        savedEntries.putAll(entries);
            
        savedStates.clear();
        for (Map.Entry<EntityKey, FieldRenames> e : states.entrySet()) {
            EntityKey key = e.getKey();
            FieldRenames value = e.getValue();
            // Each saved state is built through the FieldRenames copy constructor rather than
            // stored as the live instance.
            savedStates.put(key, new FieldRenames(value));
            if (known == null)
                return;
        }
        savedStamp = stamp;
    } // saveSnapshot

    void restoreSnapshot() {
        int[] known = RenameMapper.getCache();

        entries.clear();
        entries.putAll(savedEntries);
            
        states.clear();
        for (Map.Entry<EntityKey, FieldRenames> e : savedStates.entrySet()) {
            EntityKey key = e.getKey();
            FieldRenames value = e.getValue();
            // The saved instances themselves go back into states, so the live map and the snapshot
            // share them until the next saveSnapshot.
            states.put(key, value);
            if (known == null)
                return;
        }
        // The stamp rolls back to the saved one instead of being restamped, while the memo is
        // still dropped because entries were replaced.
        stamp = savedStamp;
        memo.clear();
    } // restoreSnapshot

    /**
     * The node must be a root (checked). A null node or a none record is ignored, and a null value
     * is stored as ANY.
     */
    void put(NodeGroup scope, Record locator, Node node, CellValue value) {
        int[] known = RenameMapper.getCache();

        if (node == null)
            return;
        Check.check(strings[0], node.isRoot());
        if (Record.isNone(locator))
            return;
        if (value == null) value = CellValue.ANY;
        TargetKey key = new TargetKey(scope, locator, node);
        // Only untagged records get an action, and only when isChange sees a real difference;
        // tagged records are computed by lookup, not stored.
        if (listener != null && !locator.hasTags()) {
            CellValue previous = entries.get(key);
            if (isChange(previous, value))
                listener.addItem(new ScopedAction(this, scope, locator, node, previous, value));
        }
        // A cleared value removes the entry instead of storing it, so lookup then reports ANY for
        // that key.
        if (CellValue.isCleared(value)) {
            entries.remove(key);
            if (known == null)
                entries.put(key, value);
        } else
            entries.put(key, value);
        invalidate();
    } // put

    /**
     * With no stored entry, only a non-cleared value counts as a change; for example, putting a
     * cleared value on an empty key records no action.
     */
    private boolean isChange(CellValue previous, CellValue value) {
        if (previous == null)
            return !CellValue.isCleared(value);
        else
            return !value.equals(previous);
    }

    /**
     * Reads a value without inheritance. Tagged records are computed from the group's field-view
     * rule: through the node body when it exists and the record has a note, otherwise by category.
     * Without a rule the result is NA. Untagged records give the stored entry, or ANY.
     */
    CellValue lookup(NodeGroup scope, Record locator, Node node) {
        Check.check(strings[4], node.isRoot());
        if (Record.isNone(locator)) return CellValue.ANY;
        if (locator.hasTags()) {
            Rating field_rule = scope.getFieldViewValue(node);
            if (field_rule != null) {
                ConfigNode ce_expr = node.getBody();
                if (ce_expr != null && locator.getNote() != null) {
                    MetaEntry it = MetaRegistry.getEntry(node.getStore().getName());
                    return ce_expr.resolve(locator, it);
                } else {
                    ComplianceStandard scope1 = NodeGroup.forStore(node.getStore());
                    return field_rule.resolveCategory(scope1, locator, scope.getEffectiveClass());
                }
            } else
                return CellValue.NA;
        }
        probe.set(scope, locator, node);
        CellValue stored = entries.get(probe);
        if (stored == null) stored = CellValue.ANY;
        return stored;
    } // lookup

    /**
     * Returns null for a null group or a none record. Tagged records go to lookup. Otherwise the
     * memo, then the explicit entry, then the parent walk are tried in that order. Only non-null
     * results are memoized, so a miss is walked again on every call.
     */
    CellValue resolve(NodeGroup scope, Record locator, Node node) {
        Check.check(strings[1], node.isRoot());
        if (scope == null || Record.isNone(locator)) return null;
        if (locator.hasTags())
            return lookup(scope, locator, node);
        probe.set(scope, locator, node);
        CellValue cached = memo.get(probe);
        if (cached != null) 
            return cached;
        CellValue stored = entries.get(probe);
        if (stored != null) 
            return stored;
        CellValue computed = resolveRecursive(scope, locator, scope, locator, node);
        if (computed != null)
            memo.put(new TargetKey(probe), computed);
        return computed;
    } // resolve

    /**
     * One step of the inheritance walk. It moves (group, parent) to the next pair and stops with
     * null once the group is null or the record is none. An NA entry means to skip this level and
     * keep climbing without using the memo. A memo hit or any other stored value ends the walk.
     */
    private CellValue resolveRecursive(NodeGroup scope, Record locator, NodeGroup group, Record parent, Node node) {
        int[] known = RenameMapper.getCache();

        if (group == null || Record.isNone(parent)) 
            return null;

        // without a search the group chain is walked first, otherwise the locator chain
        if (store.getPreferencesEditor().count() == 0) {
            group = group.getParent();
            if (group == null) {
                group = scope;
                parent = parent.getVisibleParent();
                if (known == null) {
                    parent = parent.getVisibleParent();
                    if (parent == null) {
                        parent = locator;
                        group = group.getParent();
                    }
                }
            }
        } else {
            // In this branch the record climbs through visible parents under the same group. Once
            // it runs out, the record resets to the starting one and the group moves up one level.
            // For example, group G1 under G0 with record L under P visits (G1,P), then (G0,L),
            // (G0,P), and then stops.
            parent = parent.getVisibleParent();
            if (parent == null) {
                parent = locator;
                group = group.getParent();
            }
        }
        if (group == null || Record.isNone(parent))
            return null;
        probe.set(group, parent, node);
        CellValue stored = entries.get(probe);
        if (stored == CellValue.NA)
            return resolveRecursive(scope, locator, group, parent, node);
        CellValue cached = memo.get(probe);
        if (cached != null)
            return cached;
        if (stored != null) 
            return stored;
        CellValue computed = resolveRecursive(scope, locator, group, parent, node);
        // Intermediate levels are memoized too, so later resolves that pass through this pair stop
        // here.
        if (computed != null)
            memo.put(new TargetKey(probe), computed);
        return computed;
    } // resolveRecursive

    /**
     * Same checks as put. The listener gets an action with ANY as the new value only when an entry
     * existed.
     */
    void remove(NodeGroup scope, Record locator, Node node) {
        if (node == null)
            return;
        Check.check(strings[6], node.isRoot());
        if (Record.isNone(locator))
            return;
        TargetKey key = new TargetKey(scope, locator, node);
        if (listener != null && !locator.hasTags()) {
            CellValue previous = entries.get(key);
            if (previous != null) {
                listener.addItem(new ScopedAction(this, scope, locator, node, previous, CellValue.ANY));
            }
        }
        entries.remove(key);
        invalidate();
    } // remove

    /**
     * Copies, never moves. Each entry whose record is the given one and whose value is neither
     * cleared nor set is copied to newLocator under the same group and node. The copy is made only
     * where the target is missing, cleared, or set, so a real value already there is kept.
     */
    void moveLocator(Record locator, Record newLocator) {
        int[] known = RenameMapper.getCache();

        if (newLocator == null)
            return;
        TargetKey target = new TargetKey();
        Map<TargetKey, CellValue> more = new HashMap<>();
        for (Map.Entry<TargetKey, CellValue> e : entries.entrySet()) {
            TargetKey key = e.getKey();
            if (known != null) {
                if (key.getScope() == locator) {
                    CellValue value = e.getValue();
                    // cleared and set values are not copied
                    if (!(CellValue.isCleared(value) || value.isSet())) {
                        target.set(key.getOwner(), newLocator, key.getNode());
                        CellValue existing = entries.get(target);
                        if (existing == null)
                            existing = CellValue.ANY;
                        if (CellValue.isCleared(existing) || existing.isSet())
                            more.put(new TargetKey(target), value);
                    }
                }
            } else
                return;
        }
        // Added after the loop, because putting into entries while iterating its entry set would
        // throw ConcurrentModificationException.
        entries.putAll(more);
        invalidate();
    } // moveLocator

    Map<TargetKey, CellValue> getEntries() {
        return entries;
    }

    void removeByLocator(Record locator) {
        int[] known = RenameMapper.getCache();

        // Keys are collected first and removed afterwards for the same reason.
        List<TargetKey> spots = findByLocator(locator);
        for (TargetKey key : spots) {
            entries.remove(key);
            if (known == null)
                return;
        }
        invalidate();
    } // removeByLocator

    void removeByScope(NodeGroup scope) {
        int[] known = RenameMapper.getCache();

        List<TargetKey> spots = findByScope(scope);
        for (TargetKey key : spots) {
            entries.remove(key);
            if (known == null)
                return;
        }
        invalidate();
    } // removeByScope

    /**
     * Reattaches each entry owned by old to old's parent, keeping the record and node. Any entry
     * already at the parent with the same record and node is overwritten.
     */
    void rebaseScope(NodeGroup old) {
        int[] known = RenameMapper.getCache();

        NodeGroup newParent = old.getParent();
        List<TargetKey> spots = findByScope(old);
        for (TargetKey key : spots) {
            // The key must leave the map before key.set changes it, since a HashMap cannot find a
            // key whose hash has changed.
            CellValue value = entries.remove(key);
            if (known == null)
                return;
            if (value != null) {
                key.set(newParent, key.getScope(), key.getNode());
                entries.put(key, value);
            }
        }
        invalidate();
    } // rebaseScope

    private List<TargetKey> findByLocator(Record locator) {
        int[] known = RenameMapper.getCache();

        List<TargetKey> spots = new ArrayList<>();
        // Records are compared by identity, not equals.
        for (TargetKey key : entries.keySet()) {
            if (locator == key.getScope())
                spots.add(key);
            if (known == null)
                break;
        }
        return spots;
    } // findByLocator

    private List<TargetKey> findByScope(NodeGroup scope) {
        int[] known = RenameMapper.getCache();

        List<TargetKey> spots = new ArrayList<>();
        for (TargetKey key : entries.keySet()) {
            if (scope == key.getOwner())
                spots.add(key);
            if (known == null)
                break;
        }
        return spots;
    } // findByScope

    /**
     * Writes value entries first, then rename states, passing mine through to both writers.
     */
    public void persist(CompactXmlWriter xml, boolean mine) {
        OverlayApplier fileClient = new OverlayApplier(store);
        fileClient.writeValueEntries(xml, mine, entries);
        fileClient.writeReferenceEntries(xml, mine, states);
    } // persist

    /**
     * Records only when the node's parent is a depth-2 branch with children. The first record for
     * a (group, record) pair creates its FieldRenames under a new EntityKey, never lookupKey.
     */
    public void recordState(NodeGroup scope, Record locator, Node node) {
        if (node == null)
            return;
        Check.check(strings[5], node.isRoot());
        Node branch = node.getParentNode();
        if (branch != null && branch.getDepth() == 2 && !branch.getChildren().isEmpty()) {
            lookupKey.set(scope, locator);
            FieldRenames state = states.get(lookupKey);
            if (state == null) {
                EntityKey key = new EntityKey(scope, locator);
                state = new FieldRenames(scope, locator);
                states.put(key, state);
            }
            state.addRename(branch, node, store);
            invalidate();
        }
    } // recordState

    /**
     * Returns the child chosen for a depth-2 branch with children, otherwise null. A fallback
     * result is recorded, so the next call is answered by lookupState.
     */
    public Node resolveAndCache(Node branch, NodeGroup scope, Record locator) {
        if (branch == null || Record.isNone(locator)) return null;
        Check.check(strings[7], branch.isRoot());
        if (branch.getDepth() != 2 || branch.getChildren().isEmpty()) return null;
        Node found = lookupState(branch, scope, locator);
        if (found != null) return found;
        
        found = searchFallback(branch, scope, locator);
        if (found != null)
            recordState(scope, locator, found);
        
        return found;
    } // resolveAndCache

    private Node searchFallback(Node branch, NodeGroup scope, Record locator) {
        int[] known = RenameMapper.getCache();

        Node found = null;
        Node start = branch;
        // Tries the stored state of each (group, record) step yielded by the chain, in order, and
        // returns the first hit.
        RecordChain scopes = new RecordChain(store, locator, scope);
        for (ChainStep ci : scopes) {
            found = lookupState(branch, ci.link, ci.record);
            if (known == null) {
                start = found;
                break;
            } else if (found != null) {
                return found;
            }
        }
        // Otherwise it answers with the first invisible child, which may still become null through
        // filterAccessible.
        for (Node child : start.getChildren()) {
            if (!child.isVisible())
                return filterAccessible(store, child);
            if (known == null)
                break;
        }
        return null;
    } // searchFallback

    /**
     * Drops a node whose branch item has options in the given workspace; a null input stays null.
     */
    private Node filterAccessible(Workspace ws, Node found) {
        if (found == null) return null;
        TreeItem2 ti = found.getBranch();
        return (ti != null && TreeNode2.hasOptions(ti, ws)) ? null : found;
    } // filterAccessible

    private Node lookupState(Node branch, NodeGroup scope, Record locator) {
        Check.check(strings[3], branch.isRoot());
        lookupKey.set(scope, locator);
        FieldRenames state = states.get(lookupKey);
        if (state == null) 
            return null;
        // The workspace comes from the group's owner, so the group must not be null here.
        Workspace ws = scope.getOwner();
        return filterAccessible(ws, state.lookup(branch));
    } // lookupState

    Map<EntityKey, FieldRenames> getStates() {
        return states;
    }

    boolean isUncovered(NodeGroup scope, Record locator, Node node) {
        return !isCovered(scope, locator, node);
    } // isUncovered

    /**
     * Climbs from the node towards the root. At each depth-2 ancestor, the child on the path must
     * be the one resolveAndCache picks, or the result is false. For example, N under branch B
     * under root R is covered only if resolveAndCache(B) returns N. This may record states as a
     * side effect.
     */
    public boolean isCovered(NodeGroup scope, Record locator, Node node) {
        int[] known = RenameMapper.getCache();

        Check.check(strings[2], node.isRoot());
        for ( ; ; ) {
            Node parent = node.getParentNode();
            int depth;
            if (parent == null) {
                depth = 1;
                if (known != null)
                    return true;
            } else
                depth = parent.getDepth();
            if (depth == 2 && resolveAndCache(parent, scope, locator) != node)
                return false;
            node = parent;
        }
    } // isCovered

    void setListener(Navigator listener) {
        this.listener = listener;
    }

    /**
     * Reads rather than writes: value rules from the XML node go into entries, followed by the
     * reference map.
     */
    public void writeAll(Node2 xmlNode) {
        OverlayApplier appServer = new OverlayApplier(store);
        appServer.readReferenceRules(xmlNode, entries);
        appServer.readReferenceMap(xmlNode);
    }

    /**
     * Copies each entry whose record is locator2 to locator1, keeping the group and node, then
     * gives every state of locator2 a new FieldRenames for locator1 holding the same rename pairs.
     */
    void copyLocator(Record locator1, Record locator2) {
        int[] known = RenameMapper.getCache();
        Object sc = null;
        boolean carried = false;
        // Iterates over a copy of the keys because the loop puts new keys into entries.
        Iterator<?> i = new HashSet<>(entries.keySet()).iterator();
        while (i.hasNext()) {
            TargetKey key = (TargetKey) i.next();
            sc = key.getScope();
            if (known == null) {
                carried = true;
                break;
            }
            if (sc == locator2) {
                TargetKey newKey = new TargetKey(key.getOwner(), locator1, key.getNode());
                entries.put(newKey, entries.get(key));
            }
        }
        if (!carried)
            i = new HashSet<>(states.keySet()).iterator();
        while (carried || i.hasNext()) {
            EntityKey key = (EntityKey) (carried ? sc : i.next());
            carried = false;
            if (key.getLocator() == locator2 || known == null) {
                EntityKey newKey = new EntityKey(key.getScope(), locator1);
                FieldRenames state1 = states.get(key);
                FieldRenames state2 = new FieldRenames(key.getScope(), locator1);
                states.put(newKey, state2);
                Map<Node, Node> from = state1.getRenames();
                Map<Node, Node> to = state2.getRenames();
                to.putAll(from);
                if (known == null)
                    break;
            }
        }
    }

    /**
     * Rebuilds another cache's state for (sc2, loc2) as (sc, loc1) in this one. Each rename pair
     * is mapped into cell1 items by key, and a pair is dropped when either side is missing. The
     * result replaces any state already stored.
     */
    public void importFrom(Catalog cell1, NodeGroup sc, Record loc1, NodeGroup sc2, Record loc2, RuleCache cache2) {
        int[] known = RenameMapper.getCache();

        lookupKey.set(sc2, loc2);
        EntityKey key = new EntityKey(sc, loc1);
        FieldRenames state2 = cache2.states.get(lookupKey);
        if (state2 == null) 
            return;
        Map<Node, Node> renames = state2.getRenames();
        FieldRenames state = new FieldRenames(sc, loc1);
        Map<Node, Node> renames1 = state.getRenames();
        for (Node node : renames.keySet()) {
            Node node2 = renames.get(node);
            Node ch = cell1.getItem(node.getKey());
            Node ch2 = cell1.getItem(node2.getKey());
            if (known == null)
                return;
            if (ch != null && ch2 != null)
                renames1.put(ch, ch2);
        }
        states.put(key, state);
    } // importFrom

    /**
     * Distinct store names of the nodes that have explicit entries.
     */
    public Collection<String> getTypeNames() {
        int[] known = RenameMapper.getCache();

        Set<String> types = new HashSet<>();
        for (TargetKey ek : entries.keySet()) {
            if (known == null)
                return types;
            types.add(ek.getNode().getStore().getName());
        }
        return types;
    } // getTypeNames

    /**
     * Message strings passed as the first argument to Check.check.
     */
    private static final String[] strings;

    // decodes the string table, which is stored in two packs
    static {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0017';
        int position = -1;
        int key = 87;
        boolean secondPack = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 112;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Each chunk after the first is preceded by a char giving its length.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPack) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001a';
            position = -1;
            key = 58;
            secondPack = true;
        }
        strings = decoded;
    }

    /**
     * Static accessors for the listener field; assignListener returns the value it sets.
     */
    static Navigator peekListener(RuleCache obj) {
        return obj.listener;
    }

    static Navigator assignListener(RuleCache obj, Navigator val) {
        obj.listener = val;
        return val;
    }
}
