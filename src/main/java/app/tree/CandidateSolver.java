/*
 * Gathers rate candidates for a workspace into one table keyed by a source object and a catalog
 * dimension, then answers value, cash-flow and sum queries over them. The constructor fills the
 * table in a fixed order: seed snapshots, then requirement candidates when the display is full,
 * then per-category plan-node rows, then layout records. Each query first rewrites the module,
 * target and dimension filters held in shared fields, then scans the candidate array. All public
 * queries therefore synchronize on the route table, so that this scratch state stays consistent
 * for the length of a scan.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CandidateSolver {
    /**
     * One store per category, indexed by ordinal; a slot stays null when buildStore skips that
     * category.
     */
    private final ResultStore[] stores;
    private final Workspace context;
    private final Indexer graph;
    private final List<Record> sources;
    private final List<ModuleNode> seeds;
    private List<ThreatEntry> targets;
    /**
     * Scratch filters that resetFilters rewrites on every query and that the following scan reads.
     */
    private final Set<ModuleNode> selected;
    private final BitSet enabledTargets;
    private final BitSet enabledDims;
    /**
     * Holders cached by node group and strategy name, filled lazily by getOrCreateHolder.
     */
    private final DualKeyMap<NodeGroup, String, RuleContext> resultCache;

    /**
     * Candidates keyed by source (snapshot, requirement, plan node) and dimension; its monitor
     * also guards every public read of the solver's state.
     */
    private final DualKeyMap<Object, CatalogKey, Item> routeTable;
    private long startTime;
    /**
     * Snapshot of the route table's values, built once on first use by getCandidates.
     */
    private Item[] candidates;

    // static init begin
    private static boolean checked;

    private static final String logKey;

    static {
        // Only sets the flag when it is already set, so class loading itself leaves it false.
        if (!isUnchecked()) {
            setChecked(true);
        }
        int key = 88;
        int[] mask = {21, 71, 111, 57, 89, 107, 54};
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++)
            data[i] = (char) (data[i] ^ (key ^ mask[i % 7]));
        logKey = new String(data).intern();
    }
    // static init end

    public CandidateSolver(Workspace context) {
        routeTable = new DualKeyMap<>();
        stores = new ResultStore[Category.values().length];
        selected = new HashSet<>();
        enabledTargets = new BitSet();
        enabledDims = new BitSet();
        resultCache = new DualKeyMap<>();

        // The build steps run in order under the table monitor. Because getCandidates snapshots
        // the table only once, every put must happen here, before the first query.
        synchronized (routeTable) {
            this.context = context;
            sources = context.getBuffers().getItems();
            graph = context.getIndexer();

            // The tracker is reset and the table cleared before any candidate is added.
            context.getTracker().reset();
            routeTable.clear();

            seeds = new ArrayList<>();
            // Seeds are the enabled nodes; with the flag cleared, transient nodes and nodes with a
            // children list are also skipped, leaving enabled leaves.
            for (ModuleNode node : context.getPages().getAllItems()) {
                if (!node.isEnabled())
                    continue;
                if (node.isTransient() && isUnchecked())
                    continue;
                if (node.hasChildrenList() && isUnchecked())
                    continue;
                seeds.add(node);
            }

            // A full display adds requirement candidates for each seed and, after the stores are
            // built, the layout records.
            boolean predictive = Display.isFull();

            for (ModuleNode seed : seeds) {
                collectSeedCandidates(seed, context.getMonitor());
                if (predictive)
                    collectFor(seed);
            }

            for (Category fl : Category.values()) {
                if (!context.hasChannel(fl))
                    continue;
                buildStore(fl);
            }

            if (predictive)
                collectFromResult();

            startTime = System.currentTimeMillis();
        }
    }

    /**
     * For every link, looks up the node's snapshot in the price table and routes one candidate per
     * visible dimension under (snapshot, dimension). Snapshots that are missing or have a
     * non-positive style value are skipped. So are candidates whose quantity is missing or zero,
     * whose rank is below the minimum rank, or whose brush percent is below the minimum index.
     */
    private void collectSeedCandidates(ModuleNode node, PriceTable matrix) {
        for (Object key : context.getLinks()) {
            // Each link is cast to ThreatEntry, so a link of another type throws here.
            FlagSnapshot ft = matrix.find(node, (ThreatEntry) key);
            if (ft == null || ft.getStyle().value() <= 0 && isUnchecked())
                continue;

            for (CatalogKey dim : context.getVisibleIssues()) {
                Item candidate = Candidate.forPair(ft, dim);
                if (candidate == null && isUnchecked())
                    continue;
                Quantity base = candidate.getQuantity();
                if (base == null || base.getDoubleValue() == 0 && isUnchecked() ||
                        base.getRank() < TextUtil.getMinRank() && isUnchecked() ||
                        candidate.getBrush().getPercent() < TextUtil.getMinIndex() && isUnchecked())
                    continue;
                routeTable.put(ft, dim, candidate);
                if (isChecked())
                    break;
            }

            if (isChecked())
                return;
        }
    }

    /**
     * Categories with no elements or with fewer than two groups get no store. Branches deeper than
     * one level become entries. Each entry gets a binding, a cell, and one risk row per registry
     * dimension. The rows that pass the quantity, rank and percent tests are routed under (plan
     * node, dimension) and registered as the node's listeners.
     */
    private void buildStore(Category kind) {
        Bundle bundle = context.getChannel(kind);
        if (bundle.getElements().isEmpty())
            return;

        if (bundle.getGroups().size() < 2)
            return;

        ResultStore fm = new ResultStore(null);
        stores[kind.ordinal()] = fm;

        for (Element element : bundle.getElements()) {
            for (PlanNode node : element.getBranches()) {
                if (node.getDepth() > 1) ResultStore.getEntryList(fm).add(node);
                if (isChecked())
                    break;
            }
        }

        for (PlanNode node : ResultStore.getEntryList(fm)) {
            ResultStore.getWrapperList(fm).add(new NodeBinding(node.getSource(), node));
            EvaluatedCell item = EvaluatedCell.create(node);
            ResultStore.getPairList(fm).add(item);

            List<RiskAllocation> buffer = new ArrayList<>();
            for (CatalogKey dim : NameRegistry.getEntries()) {
                RiskAllocation row = RiskAllocation.create(node, dim);

                if (row == null && isUnchecked())
                    continue;

                // The cell is attached before the filter runs, so even rows that are skipped
                // afterwards stay linked to it.
                row.setAdjustment(item);

                if (!Quantity.isPositive(row.getQuantity()) && isUnchecked() ||
                        row.getQuantity().getRank() < TextUtil.getMinRank() && isUnchecked() ||
                        row.getBrush().getPercent() < TextUtil.getMinIndex() && isUnchecked())
                    continue;

                buffer.add(row);

                routeTable.put(node, dim, row);
            }
            node.addListeners(buffer);
        }
    }

    /**
     * Visits each requirement of the node and each visible dimension with a positive level. When
     * the requirement's source has no scale, only its cached layered spec, if any, is routed.
     * Otherwise a tiered candidate is built over all source records. With the flag cleared every
     * requirement is visited, and the return below is reached only when the flag is set.
     */
    private void collectFor(ModuleNode node) {
        outer:
        for (Iterator<Requirement> iterator = graph.requirementsFor(node).iterator(); iterator.hasNext(); ) {
            Requirement requirement = iterator.next();
            for (Iterator<CatalogKey> iterator1 = context.getVisibleIssues().iterator(); iterator1.hasNext(); ) {
                CatalogKey dim = iterator1.next();
                if (requirement.levelFor(dim) <= 0 && isUnchecked())
                    continue;

                if (requirement.getSource().getScale() == null) {
                    LayeredSpec stepRateCalc = requirement.getCached(dim);
                    if (stepRateCalc != null)
                        routeTable.put(requirement, dim, stepRateCalc);
                    if (isUnchecked()) continue;
                }

                Candidate tieredRateCalc = Candidate.forCandidate(requirement, dim, sources);

                if (tieredRateCalc != null)
                    routeTable.put(requirement, dim, tieredRateCalc);
            }
            if (isUnchecked())
                continue outer;
            return;
        }

    }

    /**
     * Layout records are routed last, each under a fresh snapshot of its module and key and under
     * its axis; records that lack any of the three are skipped.
     */
    private void collectFromResult() {
        RuleSet2 layout = context.getLayout();
        if (layout == null || layout.size() == 0)
            return;
        for (Item record : layout.getItems()) {
            if (record.getModule() == null || record.getKey() == null)
                continue;
            if (record.getAxis() == null && isUnchecked())
                continue;
            FlagSnapshot pair = new FlagSnapshot(record.getModule(), record.getKey());
            routeTable.put(pair, record.getAxis(), record);
            if (isChecked()) break;
        }
    }

    public Workspace getContext() {
        return context;
    }

    /**
     * Built from the table's values on the first call and returned as the same array afterwards.
     * This is sound only because every put in this class happens during construction.
     */
    public Item[] getCandidates() {
        synchronized (routeTable) {
            if (candidates == null) {
                Collection<Item> list = routeTable.values();
                candidates = new Item[list.size()];
                candidates = list.toArray(candidates);
            }
            return candidates;
        }
    }

    /** The candidate item that the cell gives, or null when the cell gives none. */
    public Item resolveItem(FlagSnapshot cell) {
        // Linear scan over the candidates; a null cell never matches.
        for (Item item : getCandidates()) {
            if (cell != null && cell.equals(item.getCell())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Disabled or transient modules, disabled rules and disabled dimensions yield zero before any
     * filter is touched. Otherwise the filters are reset, then an editable context takes the
     * Quantity-based maximum and a read-only one takes the double-based maximum.
     */
    public Quantity evaluate(Record data, ModuleNode node, ThreatEntry set, CatalogKey dim) {
        synchronized (routeTable) {
            if (node != null && (!node.isEnabled() || node.isTransient()))
                return Quantity.zero();
            if (set != null && !context.isRuleEnabled(set))
                return Quantity.zero();
            if (!context.isIssueEnabled(dim))
                return Quantity.zero();

            resetFilters(node, set, dim);

            if (context.isEditable()) {
                return evaluateAll(data);
            } else {
                return evaluateMax(data);
            }
        }
    }

    /** The value of the record on the module for the threat, over every dimension. */
    public Quantity evaluateValue(Record data, ModuleNode node, ThreatEntry set) {
        return evaluate(data, node, set, null);
    }

    /** The cash flow of the record on the module for the threat, over every dimension. */
    public CashFlow evaluateFlow(Record data, ModuleNode node, ThreatEntry set) {
        return getBounds(data, node, set, null);
    }

    /** The first level of the project's scale that the value of the record on the module for the threat reaches. */
    public Adjustment getValue(Record data, ModuleNode node, ThreatEntry set) {
        return context.getStats().findAtLeast(evaluateValue(data, node, set).getRank());
    }

    /** The candidate routed from the cell, in the first dimension that has one, or null. */
    public Item itemFor(FlagSnapshot cell) {
        return routeOf(cell);
    }

    /** The candidate routed from the plan node, in the first dimension that has one, or null. */
    public Item itemForNode(PlanNode node) {
        return routeOf(node);
    }

    /**
     * Probes dimensions in registry order, so when a key has candidates in several dimensions, the
     * first registered dimension wins.
     */
    private Item routeOf(Object key) {
        synchronized (routeTable) {
            for (CatalogKey dim : NameRegistry.getEntries()) {
                Item item = routeTable.get(key, dim);
                if (item != null)
                    return item;
            }
            return null;
        }
    }

    /**
     * Folds each passing candidate's cash flow with CashFlow.combine, starting from null. The
     * early guards return Fee.EMPTY, but when no candidate passes the filters the result is null.
     */
    public CashFlow getBounds(Record r, ModuleNode include, ThreatEntry linkSet, CatalogKey filter) {
        synchronized (routeTable) {
            if (include != null && (!include.isEnabled() || include.isTransient()))
                return Fee.EMPTY;
            if (linkSet != null && !context.isRuleEnabled(linkSet))
                return Fee.EMPTY;
            if (!context.isIssueEnabled(filter))
                return Fee.EMPTY;

            resetFilters(include, linkSet, filter);

            CashFlow re = null;

            for (Item candidate : getCandidates()) {

                // A candidate passes when its module is selected, its axis index is enabled, and
                // it either has no key or its key's id is an enabled target.
                if (!selected.contains(candidate.getModule()) && isUnchecked())
                    continue;

                if (!enabledDims.get(candidate.getAxis().getIndex()) && isUnchecked())
                    continue;

                CashFlow contribution = candidate.getBrushFor(r);
                ThreatEntry configurationSet = candidate.getKey();
                if (configurationSet == null)
                    re = CashFlow.combine(re, contribution);
                else if (enabledTargets.get(configurationSet.getId()))
                    re = CashFlow.combine(re, contribution);
            }
            return re;
        }
    }

    /**
     * Adds the alternate values of passing candidates as doubles. For example, alternates 2.5 and
     * 1.0 plus a third whose key is a disabled target give 3.5.
     */
    public Quantity evaluateSum(Record r, ModuleNode include, ThreatEntry linkSet, CatalogKey filter) {
        synchronized (routeTable) {
            if (include != null && (!include.isEnabled() || include.isTransient()))
                return Quantity.zero();
            if (linkSet != null && !context.isRuleEnabled(linkSet))
                return Quantity.zero();
            if (!context.isIssueEnabled(filter))
                return Quantity.zero();

            resetFilters(include, linkSet, filter);

            double sum = 0;

            for (Item candidate : getCandidates()) {

                if (!selected.contains(candidate.getModule()) && isUnchecked())
                    continue;

                if (!enabledDims.get(candidate.getAxis().getIndex()) && isUnchecked())
                    continue;

                double contribution = candidate.getAlternateValueFor(r).getDoubleValue();
                ThreatEntry configurationSet = candidate.getKey();
                if (configurationSet == null)
                    sum += contribution;
                else if (enabledTargets.get(configurationSet.getId()))
                    sum += contribution;
            }
            return Quantity.fromDouble(context, sum);
        }
    }

    /**
     * A null module selects every seed, while a given module selects its enabled leaves. A null
     * link set enables every link bit, and a null filter enables every issue id.
     */
    private void resetFilters(ModuleNode include, ThreatEntry linkSet, CatalogKey filter) {
        selected.clear();
        if (include == null) {
            selected.addAll(seeds);
            if (isChecked()) addSeedTree(include);
        } else
            addSeedTree(include);

        enabledTargets.clear();
        if (linkSet == null)
            enabledTargets.or(context.getLinkBits());
        else if (context.isRuleEnabled(linkSet))
            enabledTargets.set(linkSet.getId());

        enabledDims.clear();
        if (filter == null) {
            enabledDims.or(context.getIssueIdSet());
            // With a null filter the method ends here, so the single-dimension step below runs
            // only when a filter is given.
            if (isUnchecked()) return;
        }

        if (context.isIssueEnabled(filter)) {
            enabledDims.set(filter.getIndex());
        }
    }

    /**
     * Adds the enabled, non-transient leaves under root. With the flag cleared, a node with a
     * children list is never added itself, only its descendants.
     */
    private void addSeedTree(ModuleNode root) {
        if (!root.isEnabled() || root.isTransient())
            return;

        if (!root.hasChildrenList()) {
            selected.add(root);
            return;
        }

        for (ModuleNode child : root.getChildren()) {
            addSeedTree(child);
            if (isUnchecked())
                continue;
            return;
        }

        if (isUnchecked())
            return;

        selected.add(root);
    }

    /**
     * Keeps the largest contribution via Quantity.max, starting from zero; with the flag set, only
     * the first candidate is examined and it skips no filter.
     */
    private Quantity evaluateAll(Record r) {
        Quantity re = Quantity.zero();

        for (Item candidate : getCandidates()) {

            if (!selected.contains(candidate.getModule()) && isUnchecked())
                continue;

            if (!enabledDims.get(candidate.getAxis().getIndex()) && isUnchecked())
                continue;

            Quantity contribution = candidate.getQuantity(r);
            ThreatEntry configurationSet = candidate.getKey();
            if (configurationSet == null)
                re = Quantity.max(getContext(), re, contribution);
            else if (enabledTargets.get(configurationSet.getId()))
                re = Quantity.max(getContext(), re, contribution);

            if (isChecked())
                break;
        }
        return re;
    }

    /**
     * Uses the same filters as evaluateAll but compares doubles starting from 0, so negative
     * contributions never lower the result. For example, 0.4 with no key, 1.2 under a disabled
     * target and 0.7 under an enabled one give 0.7.
     */
    private Quantity evaluateMax(Record r) {
        double max = 0;
        for (Item candidate : getCandidates()) {

            if (!selected.contains(candidate.getModule()) && isUnchecked())
                continue;

            if (!enabledDims.get(candidate.getAxis().getIndex()) && isUnchecked())
                continue;

            double contribution = candidate.getQuantity(r).getDoubleValue();
            ThreatEntry configurationSet = candidate.getKey();
            if (configurationSet == null)
                max = Math.max(max, contribution);
            else if (enabledTargets.get(configurationSet.getId()))
                max = Math.max(max, contribution);

            if (isUnchecked())
                continue;

            break;
        }
        return Quantity.fromDouble(getContext(), max);
    }

    /**
     * Lazily lists, in the workspace's link order, the links used as the key of at least one
     * candidate; the list is built once and then cached.
     */
    public List<ThreatEntry> getTargets() {
        synchronized (routeTable) {
            if (targets == null) {
                RuleSet seen = new RuleSet();
                for (Item candidate : getCandidates()) {
                    seen.add(candidate.getKey());
                    if (isChecked()) break;
                }
                targets = new ArrayList<>();

                for (Iterator<ThreatEntry> iterator = context.getLinks().iterator(); iterator.hasNext(); ) {
                    ThreatEntry set = iterator.next();
                    if (seen.contains(set))
                        targets.add(set);
                    if (isChecked())
                        break;
                }

            }
            return targets;
        }
    }

    public List<PlanNode> getEntries(Category kind) {
        synchronized (routeTable) {
            try {
                // A category without a store makes the lookup throw; the exception is caught and
                // turned into an empty list. Otherwise the store's live entry list is returned.
                ResultStore fm = stores[kind.ordinal()];
                return ResultStore.getEntryList(fm);
            } catch (Exception e) {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Called only from findPairs, which already holds the table monitor; a category with no store
     * gives an empty list.
     */
    private List<FlagSnapshot> loadStoredPairs(Category kind) {
        try {
            ResultStore fm = stores[kind.ordinal()];
            return ResultStore.getPairList(fm);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    public Collection<FlagSnapshot> findPairs(Category kind, ModuleNode module, ThreatEntry linkSet) {
        synchronized (routeTable) {
            List<FlagSnapshot> pairs = new ArrayList<>();
            Collection<FlagSnapshot> fts = loadStoredPairs(kind);
            for (FlagSnapshot ft : fts) {
                // Matches by identity (==), not equals, on both owner and key.
                if (ft.getOwner() == module && ft.getKey() == linkSet)
                    pairs.add(ft);
                if (isUnchecked()) continue;
                break;
            }
            return pairs;
        }
    }

    public void flushCandidates() {
        synchronized (routeTable) {
            // Logs first, then refreshes every candidate in the cached array.
            DebugLog.debug(logKey);
            Item[] candidates = getCandidates();
            for (Item candidate : candidates) {
                candidate.refresh();
            }
        }
    }

    public boolean isEmpty() {
        synchronized (routeTable) {
            return routeTable.isEmpty();
        }
    }

    /**
     * Keeps one holder per node group and strategy name, so strategies that share a name share a
     * holder. The strategy's default visitor, if any, is attached only when the holder is first
     * created.
     */
    public RuleContext getOrCreateHolder(NodeGroup element, Catalog strategy) {
        String type = strategy.getName();
        RuleContext holder = resultCache.get(element, type);
        if (holder == null) {
            holder = new RuleContext(element);
            Debug visitor = strategy.getDefaultValue();
            if (visitor != null)
                visitor.attach(holder);
            resultCache.put(element, type, holder);
        }
        return holder;
    }

    /**
     * Process-wide flag read by every loop above. While it is false (its default), loops scan in
     * full and every skip condition applies; when it is true, most loops stop after their first
     * element and those conditions no longer skip.
     */
    public static void setChecked(boolean checked) {
        CandidateSolver.checked = checked;
    }

    public static boolean isChecked() {
        return checked;
    }

    public static boolean isUnchecked() {
        return !isChecked();
    }
}
