/*
 * Keeps per-column values for one module node: a ValueHistory holds a Slot for each Adjustment key
 * in the workspace stats, and a Quantity array caches a running maximum per key position. setAt
 * checks a new slot against the other columns with checkMonotone before storing it, and resets the
 * workspace when the value really changed; recompute rebuilds the cache from the store. apply
 * pushes this node's running levels into each resolved linked node's cache through applyCurve,
 * scaled by a percentage from the link's bucket set. valueAt reads the cache by column level, and
 * the store's dirty flag acts as a lock that makes lookup return null.
 */
package app.tree;

import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ModernState {
    private final Workspace owner;
    private final Context2 snapshot;
    private final ModuleNode host;
    private final ValueHistory store;
    /**
     * Cached running maximum per key position, indexed like owner.getStats().getItems(); recompute
     * and applyCurve rewrite it, and entries stay null until recompute runs.
     */
    private Quantity[] values;
    
    ModernState(ModuleNode host) {
        this.owner = host.project;
        this.snapshot = owner.getPages();
        this.host = host;
        this.store = new ValueHistory(owner.getStats());
        this.values = new Quantity[owner.getStats().size()];
    }

    /**
     * Copies the other state's stored slots key by key into this store; the value cache is not
     * copied and stays null until recompute. When the inverse flag is nonzero, only the first key
     * is copied.
     */
    ModernState(ModuleNode host, ModernState cloned) {
        this(host);
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        for (Adjustment key: owner.getStats().getItems()) {
            Slot slot = cloned.store.lookup(key);
            store.put(key, slot);
            if (savedDebugFlag != 0) break;
        }
    }

    void flush() {
        store.commit();
    }

    void reset() {
        store.rollback();
        owner.reset();
    }

    /**
     * Removes the slot for the key, rebuilds the cache from the remaining slots, then resets the
     * workspace; a null key is ignored.
     */
    void clearAt(Adjustment attrKey) {
        if (attrKey == null) {
            return;
        }
        
        store.put(attrKey, (Slot)null);
        recompute();
        owner.reset();
    }
    
    /**
     * Requires stored magnitudes to not decrease with column index: a stored slot at a lower index
     * above the new weight, or at a higher index below it, raises ConflictException. Example: with
     * 5.0 stored at index 2, checking 3.0 at index 4 throws with (5.0, 3.0). A null key or value
     * passes unchecked.
     */
    void checkMonotone(Adjustment attrKey, Quantity value) throws ConflictException {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        if (attrKey == null) {
            return;
        }
        
        if (value == null) {
            return;
        }
        
        int columnIndex = attrKey.getValue();
        double weight = value.getDoubleValue();
         
        for (Adjustment otherKey: owner.getStats().getItems()) {
            int otherIndex = otherKey.getValue();
            if (otherIndex == columnIndex && savedDebugFlag == 0) {
                continue;
            }
            
            Slot otherSlot = store.lookup(otherKey);
            if (otherSlot == null && savedDebugFlag == 0) {
                continue;
            }
            
            Quantity otherValue = otherSlot.pickMagnitude();
            if (otherIndex < columnIndex && otherValue.getDoubleValue() > weight) {
                throw new ConflictException(otherValue, value);
            }
            
            if (otherIndex > columnIndex && otherValue.getDoubleValue() < weight) {
                throw new ConflictException(value, otherValue);
            }
            
            if (savedDebugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Returns the stored slot only for an enabled host with no children list and an unlocked
     * store; otherwise null, which recompute and buildLevels count as zero.
     */
    Slot lookup(Adjustment key) {
        if (!host.isEnabled()) {
            return null;
        }
        if (key == null) {
            return null;
        }
        else if (host.hasChildrenList()) {
            return null;
        }

        ValueHistory blindStore = getStore();
        if (blindStore.isDirty()) {
            return null;
        }
        else {
            return blindStore.lookup(key);
        }
    }

    Slot lookupAt(Adjustment attrKey) {
        int columnIndex = attrKey.getValue();
        return find(columnIndex);
    }

    /**
     * Walks keys in list order, keeping the last non-null slot whose key value is at or below
     * columnIndex, and stops at the first key reaching columnIndex. With ascending keys 1, 3, 5
     * and columnIndex 4, the slot at 3 is returned.
     */
    Slot find(int columnIndex) {
        ValueHistory blindStore = getStore();
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        Slot result = null;
        for (Adjustment key: owner.getStats().getItems()) {
            if (key.getValue() <= columnIndex) {
                Slot candidate = blindStore.lookup(key);
                if (candidate != null) {
                    result = candidate;
                }
            }
            if (key.getValue() >= columnIndex && savedDebugFlag == 0 || savedDebugFlag != 0) {
                break;
            }
        }
        
        return result;
    }

    
    /**
     * Returns the cached entry of the last key at or below level, or the workspace undo manager's
     * quantity when level is not positive, the host is disabled or the state is locked. Example:
     * keys 1, 2, 3 with cache 2, 2, 5 and level 2.5 yield 2; a null entry yields zero.
     */
    Quantity valueAt(double level) {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        if (level <= 0) {
            return owner.getUndoManager();
        }
        
        if (!host.isEnabled()) {
            return owner.getUndoManager();
        }
        
        if (isLocked()) {
            return owner.getUndoManager();
        }
            
        snapshot.activate();
        Quantity result = Quantity.zero();
        
        List<Adjustment> keys = owner.getStats().getItems();
        int j = 0;
        for (;;) {
            if (j >= keys.size()) {
                break;
            }
            
            Adjustment key = keys.get(j);
            int columnIndex = key.getValue();
            if (savedDebugFlag != 0) {
                return result;
            }
                
            if (columnIndex <= level) {
                result = values[j];
            }
            
            if (columnIndex >= level && savedDebugFlag == 0) {
                break;
            }
            
            j++;
            if (savedDebugFlag != 0) {
                break;
            }
        }
        
        if (result == null) {
            return Quantity.zero();        
        }
        else {
            return result;
        }
    }

    Quantity valueAtEnd() {
        return valueAt(owner.getStats().last().getValue());
    }

    /**
     * Reads slots straight from the store, bypassing lookup's host and lock checks, and writes
     * each with this host and its key; keys without a slot are skipped.
     */
    void write(CompactXmlWriter w, boolean abridged) {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        for (Adjustment key: owner.getStats().getItems()) {
            Slot level = store.lookup(key);
            if (level != null) {
                level.writeTo(w, host, key, abridged);
            }
            if (savedDebugFlag != 0) {
                break;
            }
        }
    }
    
    void commit() {
        if (!host.isEnabled()) {
            return;
        }
        
        store.reconcile();
    }
    
    /**
     * Rebuilds the cache by folding each looked-up magnitude into a running Quantity.max, with a
     * missing slot counting as zero. While the host has a children list (and the flag is clear),
     * entries stay null, which valueAt reports as zero.
     */
    void recompute() {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        values = new Quantity[owner.getStats().size()];
        List<Adjustment> keys = owner.getStats().getItems();
        int i = 0;
        
        Quantity max = Quantity.zero();
        for (;;) {
            if (i >= keys.size()) {
                break;
            }
            
            Adjustment key = keys.get(i);
            if (!host.hasChildrenList() || savedDebugFlag != 0) {
                Slot slot = lookup(key);

                Quantity value = (slot == null) ? Quantity.zero() : slot.pickMagnitude();
                max = Quantity.max(owner, max, value);
                values[i] = max;
            }
            i++;
            if (savedDebugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Only an enabled, unlocked leaf for which hasOverride finds a positive slot pushes its
     * levels; each resolved link then blends them into its own cache through applyCurve, using its
     * BucketSet.
     */
    void apply() {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        if (!host.isEnabled()) {
            return;
        } 
        if (!hasOverride()) {
            return;
        } 
        if (host.hasChildrenList()) {
            return;
        }
        
        Quantity[] levels = buildLevels();
        Map<ModuleNode, BucketSet> links = host.getResolvedLinks();
        for (ModuleNode link: links.keySet()) {
            BucketSet ld = links.get(link);
            link.getModernState().applyCurve(host, levels, ld);
            if (savedDebugFlag != 0) {
                break;
            }
        }
    }

    /**
     * Running maximum by double value over looked-up magnitudes, absent slots counting as zero,
     * one entry per stats key. Example: magnitudes 1, 4, 2 give levels 1, 4, 4.
     */
    private Quantity[] buildLevels() {
        Quantity[] levels = new Quantity[owner.getStats().size()];
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        Quantity acc = Quantity.zero();
        int i = 0;
        for (;;) {
            if (i >= owner.getStats().size()) {
                break;
            }
            
            Adjustment key = owner.getStats().get(i);
            Slot slot = lookup(key);
            Quantity value = (slot == null) ? Quantity.zero() : slot.pickMagnitude();
            if (value != null && value.getDoubleValue() > acc.getDoubleValue()) {
                acc = value;
            }
            levels[i] = acc;
            i++;
            if (savedDebugFlag != 0) {
                break;
            }
        }
        
        return levels;
    }

    /**
     * Runs on the linked node's state: the owner parameter is the source node, not the workspace
     * field this.owner. The neutral-by-neutral percentage from the bucket set scales the source
     * levels, and zero percent leaves the cache untouched.
     */
    private void applyCurve(ModuleNode owner, Quantity[] levels, BucketSet ld) {
        int savedDebugFlag = NodeGroup.getGlobalFlag();
        
        if (!host.isEnabled()) {
            return;
        } 
        if (owner.hasChildrenList()) {
            return;
        }
        
        CatalogKey neutral = NameRegistry.getNoneEntry();
        int percent = ld.get(neutral, neutral);
        if (percent == 0) {
            return;
        }
        
        // Converts the whole percentage to a fraction, so 25 becomes 0.25.
        float pct = percent / 100.0f;

        List<Adjustment> keys = this.owner.getStats().getItems();
        int i = 0;
        for (;;) {
            if (i >= keys.size()) {
                break;
            }
            
            Quantity ownerLevel = levels[i];
            if (!Quantity.isEmptyOrNull(ownerLevel) || savedDebugFlag == 0) {
                Quantity blended = blend(values[i], ownerLevel, pct);
                values[i] = blended;
            }
            i++;
            if (savedDebugFlag == 0) {
                break;
            }
        }
    }

    /**
     * Adds biased scaled by pct to current: unchanged when pct or biased is zero, a plain sum at
     * exactly 1, otherwise biased times pct rebuilt with fromDouble. Example: current 3, biased 4,
     * pct 0.25 gives 3 plus 1. A disabled host yields zero.
     */
    private Quantity blend(Quantity current, Quantity biased, float pct) {
        if (!host.isEnabled()) {
            return Quantity.zero();
        } 
        
        if (pct == 0 || biased.getDoubleValue() == 0) {
            return current;
        }
        else if (pct == 1) {
            return Quantity.sum(owner, current, biased);
        }
        else {
            double value = biased.getDoubleValue() * pct;
            Quantity d = Quantity.fromDouble(owner, value);
            return Quantity.sum(owner, current, d);
        }
    }

    /**
     * Adds the footnotes of each stored slot to the caller's set, reading the store directly so a
     * locked state still contributes; a disabled host adds nothing.
     */
    public void collectKeys(Set<Footnote> keys) {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        if (!host.isEnabled()) {
            return;
        } 
        
        for (Adjustment key: owner.getStats().getItems()) {
            Slot slot = store.lookup(key);
            if (slot != null) {
                keys.addAll(slot.getKeys());
            }
            if (savedDebugFlag != 0) {
                break;
            }
        }
    }
    /**
     * True when an enabled, unlocked host has a stored slot of positive magnitude; while the
     * global flag is clear only the first key is examined.
     */
    boolean hasOverride() {
        int savedDebugFlag = NodeGroup.getGlobalFlag();
        if (!host.isEnabled()) {
            return false;
        } 
        if (isLocked()) {
            return false;
        }
        
        for (Adjustment key: owner.getStats().getItems()) {
            Slot slot = store.lookup(key);
            if (Slot.isPositive(slot)) {
                return true;
            }
            if (savedDebugFlag == 0) {
                break;
            }
        }
        return false;
    }

    public boolean isCapped() {
        if (!host.isEnabled()) {
            return false;
        } 
        if (isLocked()) {
            return false;
        }
        
        return Quantity.isPositive(valueAt(owner.getStats().last().getValue()));
    }

    private static final BitSet emptyBits = new BitSet();

    /**
     * Returns the shared static empty BitSet for a disabled host or an empty end value, otherwise
     * the registry none entry's bits; callers share that static instance, so changing it affects
     * every later call.
     */
    BitSet getBits() {
        if (!host.isEnabled()) {
            return emptyBits;
        } 
        
        Quantity cap = valueAtEnd();
        boolean savedDebugFlag = Quantity.isEmptyOrNull(cap);
        if (savedDebugFlag) {
            return emptyBits;
        }
        else {
            BitSet bits = NameRegistry.getNoneEntry().getBits();
            return bits;
        }
    }

    
    /**
     * Shifts the nearest slot at or below the key by delta through Slot.shiftBy, which returns the
     * slot unchanged when the shifted index leaves the threshold range, and stores it via setAt so
     * the monotone check still applies. Unknown keys are ignored and a missing slot starts from
     * Slot.empty().
     */
    void shiftAt(Adjustment columnKey, int delta) {
        if (columnKey == null) {
            return;
        }
        if (!owner.getStats().getItems().contains(columnKey)) {
            return;
        }
        
        Slot slot = lookupAt(columnKey);
        if (slot == null) {
            slot = Slot.empty();
        }
        setAt(columnKey, slot.shiftBy(owner, delta));
    }

    /**
     * Null removes the key and resets the workspace; a zero-weight slot only locks the store and
     * is not stored, while any other slot unlocks it first. A conflicting value is reported
     * through DialogReporter and dropped; otherwise it is stored and the workspace reset only when
     * differs sees a change.
     */
    public void setAt(Adjustment attrKey, Slot slot) {
        if (slot == null) {
            store.put(attrKey, (Slot)null);
            owner.reset();
            return;
        }
        else if (slot.isZeroWeight()) {
            store.setDirty(true);
            return;
        }
        else {
            store.setDirty(false);
        }
        
        try {
            
            checkMonotone(attrKey, slot.pickMagnitude());
        } catch (ConflictException ex) {
            DialogReporter.reportError(owner, host.toString(), ex);
            return;
        }

        Slot old = store.lookup(attrKey);
        boolean changed = differs(old, slot);
        store.put(attrKey, slot);
        if (changed) {
            owner.reset();
        }
    }

    /**
     * Different when exactly one slot is null, ranks differ, or weights differ by more than 0.1
     * percent of the first. Example: 100 against 100.05 gives 0.0005, equal; 100 against 100.2
     * gives 0.002, different. Any exception counts as a change.
     */
    private boolean differs(Slot first, Slot second) {
        
        if (first == second) {
        	return false;
        }
        
        try {
            if (first == null || second == null) {
                return true;
            }
    
            Quantity lm1 = first.pickMagnitude();
            Quantity lm2 = second.pickMagnitude();
            if (lm1 == lm2) {
                return false;
            }
    
            int rank1 = lm1.getRank();
            int rank2 = lm2.getRank();
            if (rank1 != rank2) {
                return true;
            }
            
            double weight1 = lm1.getDoubleValue();
            double weight2 = lm2.getDoubleValue();
            
            double diff = Math.abs(weight1 - weight2);
            double ratio = diff / weight1;
            return ratio > 0.001;
        
        } catch(Exception ae) {
        }
        return true;
    }

    private ValueHistory getStore() {
        return store;
    }

    /**
     * The store's dirty flag doubles as the lock, so while set, lookup hides every slot.
     */
    public boolean isLocked() {
        return store.isDirty();
    }

    public void setFrozen(boolean frozen) {
        store.setDirty(frozen);
    }

    
    /** Freezes the values while one of the filters denies changes. */
    void applyFilters(Set<Filter> filters) {
        setFrozen(filters.contains(Filter.DENY));
    }
}
