package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * PriceTable — collection of {@link FlagSnapshot} objects, one per
 * {@code (ModuleNode, ThreatEntry)} pair, with lazily built per-product and
 * per-rule indexes.
 *
 * <p>Cells can be loaded from xml, set by the user, or computed from the
 * sensors by {@link #computeAll(FileSet)} and applied with
 * {@link #syncModel(Map, Navigator, AbstractTableModel)}.
 */
public class PriceTable {
    /** Workspace this table reads from. */
    private final Workspace context;

    /** Owner node; null for the global table. */
    private final PlanNode owner;

    /** Default catalog key from the registry; gates {@link #computeSimple}. */
    private final CatalogKey defaultKey;

    /** Lazily cached default fee. */
    private Adjustment cachedFee = null;

    /** Content stamp — set to {@link Clock#now} by {@link #touch()}. */
    private long stamp = Long.MIN_VALUE;
    private long pendingStamp = Long.MIN_VALUE;

    /** All cells, keyed by themselves. */
    private final Map<FlagSnapshot,FlagSnapshot> entries = new HashMap<>();

    /** Snapshot list captured during backup; replayed during restore. */
    private Collection<FlagSnapshot> entryList;

    /** Sentinel key used for {@link Map#get} probes. */
    private final FlagSnapshot lookupKey = new FlagSnapshot(null, null);

    /** Grouped views, lazily computed and cleared on every mutation. */
    private Map<ModuleNode,Collection<FlagSnapshot>> entriesByProduct;
    private Map<ThreatEntry,Collection<FlagSnapshot>> entriesByRule;

    /** Guard so {@link #rebuild()} runs once until {@link #resetRebuildFlag()}. */
    private boolean rebuilding;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[19];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int pos = -1;
        int key = 102;
        boolean lastBlock = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0007';
            pos = -1;
            key = 63;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Snapshot the current cells and product states so {@link #reload()}
     * can return the table to them.
     */
    public void refresh() {
        PreferencesEditor mode = context.getPreferencesEditor();
        if (owner != null || mode.isReadOnly()) return;
        for (ModuleNode product : context.getPages().getAllItems()) {
            product.backupStatuses();
        }
        entryList = new ArrayList<>(entries.values());
        for (FlagSnapshot entry : entryList) {
            entry.saveState();
        }
        pendingStamp = stamp;
    }

    /**
     * Restore the snapshot taken by the most recent {@link #refresh()}.
     */
    public void reload() {
        PreferencesEditor mode = context.getPreferencesEditor();
        if (owner != null || mode.isReadOnly()) return;
        entries.clear();
        entriesByProduct = null;
        entriesByRule = null;
        for (ModuleNode product : context.getPages().getAllItems()) {
            product.restoreStatuses();
        }
        for (FlagSnapshot entry : entryList) {
            entry.restoreState();
            addEntry(entry);
        }
        stamp = pendingStamp;
    }

    /** Register {@code cell}; invalidates entriesByProduct + entriesByRule indices. */
    private void addEntry(FlagSnapshot cell) {
        entries.put(cell, cell);
        entriesByProduct = null;
        entriesByRule = null;
    }

    /** Remove {@code cell}; same invalidation as {@link #addEntry(FlagSnapshot)}. */
    private void removeEntry(FlagSnapshot cell) {
        entries.remove(cell);
        entriesByProduct = null;
        entriesByRule = null;
    }

    /** @return the table's content stamp */
    public long getVersion() { return stamp; }

    /** Bump the stamp. */
    public void touch() { stamp = Clock.now(); }

    /** Global table — no owner. */
    public PriceTable(Workspace context) {
        this(context, null);
    }

    /**
     * @param context workspace this table reads from
     * @param owner   {@code null} for global, otherwise the owning node
     */
    public PriceTable(Workspace context, PlanNode owner) {
        this.context = context;
        this.owner = owner;
        this.defaultKey = NameRegistry.getNoneEntry();
    }

    /**
     * Top-level loader — reads the entry block and the target block, then
     * bumps the stamp.
     */
    public void loadFrom(Node2 xml) {
        this.loadEntries(xml);
        this.loadTargets(xml);
        touch();
    }

    /** Parse the manual entry block. */
    private void loadEntries(Node2 xml) {
        Set<Adjustment> adjustments = new HashSet<>();
        String[] p = new String[2];
        p[0] = strings[15];
        p[1] = strings[16];
        Node2 root = xml.findFirstByAnyTag(p);
        if (root == null) return;
        if (this.owner != null) return;
        ValueList catalog = this.context.getStats();
        for (Node2 element : root.getElementsByTag(strings[11])) {
            String productCode = element.putAttr("", (String) null);
            ModuleNode product = ErrorReporter.findItem(this.context, productCode);
            if (product == null) continue;
            ThreatEntry rule = ErrorReporter.findEntry(element.putAttr("", (String) null));
            if (rule == null || rule.isEnabled())
                continue;
            final FlagSnapshot cell = this.getOrCreate(product, rule);
            if (element.hasAttr("")) cell.setStyleRaw(Measure.of(element.getFloatAttr("", 0f)));
            if (element.hasAttr("")) {
                Adjustment fee = null; String feeName = element.putAttr("", (String) null);
                if (feeName != null) fee = Adjustment.parse(feeName);
                if (fee == null) LogConsole.logMissingKey(feeName);
                if (fee != null) {
                    adjustments.add(fee);
                    cell.setFallback(fee);
                }
            }
            Node2 note = element.findFirstByTag(strings[13]);
            if (note != null) cell.setText(note.getText());
            for (Node2 slotNode : element.getElementsByTag(strings[8])) {
                this.applyOptions(cell, slotNode);
            }
        }
        for (Node2 off : root.getElementsByTag(strings[6])) {
            String productCode = off.putAttr("", (String) null);
            ModuleNode product = ErrorReporter.findItem(this.context, productCode);
            if (product == null) continue;
            ThreatEntry rule = ErrorReporter.findEntry(off.putAttr("", (String) null));
            if (rule == null) continue;
            this.removeRule(product, rule);
        }
        if (catalog.size() == 0)
            catalog.addAll(adjustments);
    }

    private void loadTargets(Node2 xml) {
        Node2 container = xml.findFirstByTag(strings[12]);
        if (container == null) container = xml.findFirstByAnyTag(new String[]{strings[2], strings[7]});
        if (container == null) return;
        if (this.owner != null) return;
        for (Node2 tagEl : container.getElementsByTag(strings[3])) {
            String productCode = tagEl.putAttr("", (String) null);
            ModuleNode product = ErrorReporter.findItem(this.context, productCode);
            if (product == null) continue;
            String ruleCode = tagEl.putAttr("", (String) null);
            ThreatEntry rule = ErrorReporter.findEntry(ruleCode);
            if (rule == null)
                rule = ThreatCatalog.findByPrefix(ruleCode);
            if (rule == null || rule.isEnabled()) continue;
            FlagSnapshot entry = this.find(product, rule);
            if (entry != null)
                this.applyOptions(entry, tagEl);
        }
    }

    private void applyOptions(FlagSnapshot cell, Node2 el) {
        CatalogKey k = ErrorReporter.findAxis(el.putAttr(strings[4], (String) null));
        if (k == null) return;
        Scope2 v = null;
        if (el.hasAttr("")) {
            float sr = el.getFloatAttr("", -1.0f);
            if (sr <= 0) v = Scope2.BLANK;
            else v = Scope2.ofIndex(Math.round(100.0f * sr));
        } else if (el.hasAttr(strings[9])) {
            int ni = el.getIntAttr(strings[10], -1);
            if (ni <= 0) v = Scope2.BLANK;
            else v = Scope2.ofIndex(ni);
        } else if (el.hasAttr(strings[18])) {
            int ti = el.getIntAttr(strings[5], -1);
            if (ti <= 0) v = Scope2.BLANK;
            else v = Scope2.ofIndex(ti);
        }
        if (v == null) v = new Scope2(this.context.getController().parseValue(el));
        if (v == null) return;
        cell.setCellValueChecked(k, v);
    }

    /**
     * Store {@code cell} if its product is enabled, not transient and has no
     * children list.
     */
    public void addIfValid(FlagSnapshot cell) {
        if (this.owner == null && cell.getKey().isEnabled()) return;
        ModuleNode product = cell.getOwner();
        if (!product.isEnabled() || product.isTransient()) return;
        if (product.hasChildrenList()) return;
        if (product.isOff(cell.getKey()))
            DebugLog.logPair(strings[1], (Object) strings[17]);
        this.addEntry(cell);
        this.touch();
    }

    public FlagSnapshot create(ModuleNode product, ThreatEntry rule) {
        FlagSnapshot cell = new FlagSnapshot(product, rule);
        this.addIfValid(cell);
        return cell;
    }

    public FlagSnapshot find(ModuleNode product, ThreatEntry rule) {
        if (product.isTransient()) return null;
        if (!this.context.isRuleAllowed(rule)) return null;
        this.lookupKey.reset(product, rule);
        return this.entries.get(this.lookupKey);
    }

    public Measure getPrice(ModuleNode product, ThreatEntry rule) {
        FlagSnapshot cell = this.find(product, rule);
        if (cell == null) return Measure.ZERO;
        return cell.getStyle();
    }

    public Adjustment getFee(ModuleNode product, ThreatEntry rule) {
        FlagSnapshot cell = this.find(product, rule);
        if (cell == null) return this.getDefaultFee();
        return cell.getFallback();
    }

    private Adjustment getDefaultFee() {
        if (cachedFee == null) {
            ValueList catalog = this.context.getStats();
            cachedFee = catalog.first();
        }
        return cachedFee;
    }

    public void remove(ModuleNode product, ThreatEntry rule) {
        this.lookupKey.reset(product, rule);
        this.removeEntry(this.lookupKey);
    }

    private FlagSnapshot getOrCreate(ModuleNode product, ThreatEntry rule) {
        this.lookupKey.reset(product, rule);
        FlagSnapshot cell = this.entries.get(this.lookupKey);
        if (cell == null) {
            cell = new FlagSnapshot(product, rule);
            product.setManual(rule);
            this.addIfValid(cell);
        }
        return cell;
    }

    /**
     * Create or update the cell for {@code product} and {@code rule}, setting
     * its price and, when {@code k} is given, an option value.
     */
    public void setPriceAndOption(ModuleNode product, ThreatEntry rule, Measure price,
                                  CatalogKey k, Scope2 v) {
        FlagSnapshot cell = this.getOrCreate(product, rule);
        cell.setStyleRaw(price);
        if (k != null) cell.setCellValueChecked(k, v);
        this.touch();
    }

    /** Tier-grid variant of {@link #setPriceAndOption}; a negative price removes the cell. */
    public void setPriceAndTiers(ModuleNode product, ThreatEntry rule, Measure price,
                                 Scope2[] values) {
        if (price.value() < 0) { this.remove(product, rule); return; }
        FlagSnapshot cell = this.getOrCreate(product, rule);
        cell.setStyleRaw(price);
        cell.setAllValues(values);
        this.touch();
    }

    /** Fee variant of {@link #setPriceAndOption}; a negative price removes the cell. */
    public void setPriceAndFee(ModuleNode product, ThreatEntry rule, Measure price, Adjustment fee) {
        if (price.value() < 0) { this.remove(product, rule); return; }
        FlagSnapshot cell = this.getOrCreate(product, rule);
        cell.setStyleRaw(price);
        cell.setFallbackRaw(fee);
        this.touch();
    }

    /**
     * Fold every cell attached to {@code product} into a single
     * {@link Adjustment} via {@link Adjustment#combine(Adjustment, Adjustment)}.
     */
    public Adjustment combineFees(ModuleNode product) {
        if (!this.hasEntries(product)) return null;
        Collection<FlagSnapshot> entries = this.getEntries(product);
        if (entries == null) return null;
        Adjustment result = null;
        for (FlagSnapshot cell : entries) {
            result = Adjustment.combine(result, cell.getFallback());
        }
        return result;
    }

    /** @return true if any entry on {@code product} depends on {@code rule}. */
    public boolean containsRule(ModuleNode product, ThreatEntry rule) {
        for (FlagSnapshot cell : this.getEntries(product)) {
            ThreatEntry ruleEntry = cell.getKey();
            if (ruleEntry != null && ruleEntry.dependsOn(rule)) return true;
        }
        return false;
    }

    /*  PERSISTENCE  */

    public void save(CompactXmlWriter w, boolean qualify) {
        if (this.owner != null) return;
        PreferencesEditor mode = this.context.getPreferencesEditor();
        if (mode.isReadOnly() && !mode.isLocked()) return;
        w.name(strings[2]);
        for (FlagSnapshot cell : this.entries.values()) {
            cell.save(w, qualify);
        }
        for (ModuleNode product : this.context.getPages().getAllItems()) {
            if (!product.hasManualStatus())
                continue;
            for (ThreatEntry rule : ThreatCatalog.getFlatEntries()) {
                if (product.isManual(rule))
                    this.saveEntry(w, product, rule, qualify);
            }
        }
        w.beginObject();
    }

    private void saveEntry(CompactXmlWriter w, ModuleNode product, ThreatEntry rule, boolean qualify) {
        w.name(strings[0]);
        w.stringProperty("", product.formatName(qualify));
        if (rule != null)
            w.stringProperty("", rule.getName());
        w.beginObject();
    }

    /*  REBUILD  */

    /**
     * Returns a {@link Map} from each {@link ModuleNode} in the workspace to the
     * {@link FlagSnapshot} list the engine computes for it. Transient products and
     * products with a children list get an empty collection.
     */
    public Map<ModuleNode,Collection<FlagSnapshot>> computeAll(FileSet sensors) {
        Map<ModuleNode, Collection<FlagSnapshot>> ruleCells = new HashMap<>();
        for (ModuleNode product : this.context.getPages().getAllItems()) {
            if (product.isTransient() || product.hasChildrenList()) {
                ruleCells.put(product, Collections.emptyList());
            } else {
                ruleCells.put(product, this.compute(product, sensors));
            }
        }
        return ruleCells;
    }

    /** Produce the cell list for {@code product} given the Sensors' view. */
    private Collection<FlagSnapshot> compute(ModuleNode product, FileSet sensors) {
        BitSet flags = product.getMask();
        if (flags.isEmpty()) return Collections.emptyList();
        if (sensors == null) sensors = product.getProfileSettings();
        if (Display.isPro()) return this.computeSimple(product, sensors);
        return this.computeList(product, flags, sensors);
    }

    private List<FlagSnapshot> computeList(ModuleNode product, BitSet flags, FileSet sensors) {
        List<FlagSnapshot> list = new ArrayList<>();
        Map<ThreatEntry, RouteCost> bestPerRule = new HashMap<>();
        for (TreeNode5 node : product.getTagCopy()) {
            Map<ThreatEntry, RouteCost> hits = sensors.getCounts(node);
            for (ThreatEntry rule : hits.keySet()) {
                RouteCost usage = hits.get(rule);
                if (rule.isEnabled() || usage.hasPositiveSlotIn(flags)) {
                    RouteCost previous = bestPerRule.get(rule);
                    RouteCost merged = RouteCost.mergeIfImproved(previous, usage, rule.isEnabled(), flags);
                    if (merged != null) bestPerRule.put(rule, merged);
                }
            }
        }
        ModifierRegistry multipliers = this.context.getSensors();
        for (ThreatEntry rule : bestPerRule.keySet()) {
            RouteCost usage = bestPerRule.get(rule);
            if (!rule.isEnabled() && !usage.hasPositiveSlotInSet(flags)) continue;
            double cost = usage.getCost();
            int[] indexes = usage.getSlots(); // scaled in place below
            double value = cost * multipliers.getMultiplier(product, rule);
            boolean use = false;
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] > 0)
                    indexes[i] = (int) (indexes[i] * multipliers.multiplierForLevel(product, i));
                use |= indexes[i] > 0;
            }
            if (!use) continue;
            FlagSnapshot cell = new FlagSnapshot(product, rule);
            cell.setHandler(sensors);
            cell.setStyle(Measure.of(value));
            for (CatalogKey key : NameRegistry.getEntries()) {
                cell.setValue(key, DayCount.of(indexes[key.getIndex()]));
            }
            if (usage.isDirty()) cell.flag();
            list.add(cell);
        }
        return list;
    }

    /**
     * Simple variant: merges cost and fee per rule without slot scaling.
     * Returns nothing when the default key's multiplier is not positive.
     */
    private List<FlagSnapshot> computeSimple(ModuleNode product, FileSet sensors) {
        List<FlagSnapshot> list = new ArrayList<>();
        ModifierRegistry multipliers = this.context.getSensors();
        if (multipliers.multiplierForLevel(product, this.defaultKey.getIndex()) <= 0.0f)
            return list;
        Map<ThreatEntry, RouteCost> bestPerRule = new HashMap<>();
        for (TreeNode5 node : product.getTagCopy()) {
            Map<ThreatEntry, RouteCost> hits = sensors.getCounts(node);
            for (ThreatEntry rule : hits.keySet()) {
                RouteCost usage = hits.get(rule);
                if (!rule.isEnabled() && usage.getPenalty() == null) continue;
                bestPerRule.put(rule, RouteCost.mergeCosts(bestPerRule.get(rule), usage));
            }
        }
        for (ThreatEntry rule : bestPerRule.keySet()) {
            RouteCost usage = bestPerRule.get(rule);
            double cost = usage.getCost();
            Adjustment penalty = usage.getPenalty();
            if (!rule.isEnabled() && (penalty == null || penalty.getValue() <= 0)) continue;
            FlagSnapshot cell = new FlagSnapshot(product, rule);
            cell.setStyle(Measure.of(cost));
            cell.setFallback(penalty);
            if (usage.isDirty()) cell.flag();
            list.add(cell);
        }
        return list;
    }

    public void syncModel(Map<ModuleNode,Collection<FlagSnapshot>> ruleCells, Navigator timeline, AbstractTableModel tableModel) {
        if (ruleCells == null || ruleCells.isEmpty()) return;
        for (ModuleNode product : ruleCells.keySet()) {
            Collection<FlagSnapshot> existing = this.getEntries(product);
            Set<FlagSnapshot> protectedCells = new HashSet<>();
            for (FlagSnapshot cell : existing) {
                if (cell.canAccess()) { protectedCells.add(cell); continue; }
                UndoStep step = timeline == null ? null : new UndoStep(this, product, cell.getKey(), tableModel);
                if (step != null) step.begin();
                removeEntry(cell);
                if (timeline != null) step.end();
            }
            Collection<FlagSnapshot> candidates = ruleCells.get(product);
            for (FlagSnapshot cell : candidates) {
                if (this.owner == null && cell.getKey().isEnabled())
                    continue;
                if (protectedCells.contains(cell)) continue;
                if (product.isOff(cell.getKey())) continue;
                if (!cell.isFlagged() || cell.isFlagged() && this.containsEntry(existing, cell)) {
                    final UndoStep undoStep = timeline == null ? null : new UndoStep(this, product, cell.getKey(), tableModel);
                    if (undoStep != null) undoStep.begin();
                    addEntry(cell);
                    if (timeline != null) undoStep.end();
                }
            }
        }
    }

    private boolean containsEntry(Collection<FlagSnapshot> entries, FlagSnapshot target) {
        for (FlagSnapshot cell : entries) {
            if (cell.equals(target)) return true;
        }
        return false;
    }

    /*  QUERY  */

    /** Per-product index, rebuilt lazily after every mutation. */
    public Collection<FlagSnapshot> getEntries(ModuleNode product) {
        if (this.entriesByProduct == null) this.entriesByProduct = new HashMap<>();
        Collection<FlagSnapshot> result = this.entriesByProduct.get(product);
        if (result == null) {
            result = new ArrayList<>();
            this.entriesByProduct.put(product, result);
            for (FlagSnapshot cell : this.entries.keySet())
                if (cell.getOwner() == product) result.add(cell);
        }
        return result;
    }

    /** Per-rule index, rebuilt lazily after every mutation. */
    Collection<FlagSnapshot> getEntriesFor(ThreatEntry target) {
        if (this.entriesByRule == null)
            this.entriesByRule = new HashMap<>();
        Collection<FlagSnapshot> result = this.entriesByRule.get(target);
        if (result == null) {
            result = new ArrayList<>();
            this.entriesByRule.put(target, result);
            for (FlagSnapshot cell : this.entries.keySet())
                if (cell.getKey() == target) result.add(cell);
        }
        return result;
    }

    /**
     * Recompute the catalog hits over the current product set and apply the
     * cell-level diff. Runs once until {@link #resetRebuildFlag()}.
     */
    public void rebuild() {
        if (rebuilding) return;
        rebuilding = true;
        PreferencesEditor mode = this.context.getPreferencesEditor();
        boolean restricted = owner != null || mode.isReadOnly() || mode.isBypassed();
        if (!Display.isEnterprise() && !Display.isTrial() && !restricted) return;
        DebugLog.info(strings[14]);
        Map<ModuleNode,Collection<FlagSnapshot>> signals = this.computeAll(null);
        this.syncModel(signals, null, null);
    }

    /**
     * Compute hits for each product and add them to the table. Transient
     * products and products with a children list have their cells removed.
     */
    public void updateAll(Collection<ModuleNode> others, FileSet sensors) {
        for (ModuleNode p : others) {
            if (p.isTransient() || p.hasChildrenList())
                this.removeEntriesFor(p);
            else
                this.updateOne(sensors, p);
        }
    }

    private void updateOne(FileSet sensors, ModuleNode product) {
        PreferencesEditor mode = this.context.getPreferencesEditor();
        if (this.owner == null && mode.isSuppressed()) return;
        BitSet tags;
        if (product.hasMapListOrSetType())
            tags = NameRegistry.collectIndexBits();
        else
            tags = product.getMask();
        if (tags.isEmpty()) return;
        if (sensors == null) sensors = product.getProfileSettings();
        this.updateSet(sensors, product, tags);
    }

    private void updateSet(FileSet sensors, ModuleNode product, BitSet tags) {
        PreferencesEditor mode = this.context.getPreferencesEditor();
        boolean suppressBudget = this.owner == null && mode.isBypassed();
        for (FlagSnapshot cell : computeList(product, tags, sensors)) {
            if (!suppressBudget || !cell.canAccess())
                this.addIfValid(cell);
        }
    }

    /** Apply the manual state of a single entry to its product. */
    void applyEntry(FlagSnapshot cell) {
        setRule(cell.getOwner(), cell.getKey(), !cell.canAccess());
    }

    /** Mark {@code rule} as manual on {@code product}. */
    public void removeRule(ModuleNode product, ThreatEntry rule) {
        product.setManual(rule);
    }

    private void setRule(ModuleNode product, ThreatEntry rule, boolean apply) {
        if (apply) {
            product.setManual(rule);
            return;
        }
        product.clearStatus(rule);
    }

    /** Reset the rebuild guard. */
    public void resetRebuildFlag() {
        rebuilding = false;
    }

    /** A table that is not active (its project's window closed) is not rebuilt; an active one once more. */
    public void setActive(boolean active) {
        rebuilding = !active;
    }

    private void removeEntriesFor(ModuleNode product) {
        List<FlagSnapshot> remove = new ArrayList<>();
        for (FlagSnapshot cell : this.entries.keySet())
            if (cell.getOwner() == product) remove.add(cell);
        for (FlagSnapshot cell : remove)
            this.removeEntry(cell);
    }

    void ensureEntry(ModuleNode product, ThreatEntry rule, Collection<FlagSnapshot> candidate) {
        if (product.isTransient() || product.hasChildrenList()) return;
        if (candidate == null)
            candidate = this.computeSimple(product, product.getProfileSettings());
        for (FlagSnapshot cell : candidate) {
            if (this.owner == null && cell.getKey().isEnabled()) continue;
            if (cell.getKey().equals(rule)) {
                FlagSnapshot entry = this.find(product, rule);
                if (entry == null) {
                    this.addEntry(cell);
                    return;
                }
                entry.copyFrom(cell);
                return;
            }
        }
    }

    /** @return true if at least one cell exists for {@code product}. */
    public boolean hasEntries(ModuleNode product) {
        if (product.isTransient()) return false;
        return !this.getEntries(product).isEmpty();
    }

    /** @return true if at least one cell exists for {@code rule}. */
    public boolean hasEntriesFor(ThreatEntry rule) {
        return !this.getEntriesFor(rule).isEmpty();
    }
}
