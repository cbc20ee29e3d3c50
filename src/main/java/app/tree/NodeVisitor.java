/*
 * Evaluates a tree of items against one scope: it locates and describes cells, computes cached
 * credit ratings per tag record, turns pairs of tags into status colours and scores, and writes or
 * removes stored strengths through the history object taken from the root. Ratings come from
 * resultFor, which caches one map per tag and rolls branches up from their children according to
 * modeOf. Every write (storeStrength, propagateNode, applyTo, applyWithFlag, accumulate) calls
 * refresh so later reads recompute from the updated history. The solver is built lazily from the
 * seed items and is dropped whenever report or cleanup changes the inputs.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Evaluator subclass bound to a single NodeGroup scope; root, modeOf's empty flag and the
 * overridden hooks come from the superclass.
 */
public class NodeVisitor extends Evaluator {

    /**
     * Group whose rules, methods and editability every decision in this class consults.
     */
    private final NodeGroup scope;
    private final ColumnSet2 context;
    /**
     * History store from the root; it holds the stored strengths and selected methods that ratings
     * are computed from.
     */
    private final RenameMapper memo;
    private final AccessManager labeller;
    private final String label;
    /**
     * Rating cache with one inner map per tag record, keyed by item; refresh empties the inner
     * maps but keeps the outer keys.
     */
    private final Map<Record, Map<TreeItem2, CreditRating>> resultsByContext;
    /**
     * Built on first use by getSolver and reset to null by report and cleanup so that it is
     * rebuilt from the current seed.
     */
    private NodeValueIndex solver;

    /**
     * Items that drive the solver; null or empty means the scope's default view set is used
     * instead.
     */
    private ItemList seed;
    /**
     * Becomes true after any assignment, accumulation or finish; nothing in this class sets it
     * back to false.
     */
    private boolean dirty = false;
    /**
     * Six-entry text table filled by the static initializer and used for log entries and for
     * describe.
     */
    private static final String[] messages;

    public NodeVisitor(NodeGroup group, NodeTree tree) {
        // Builds the column set from the group and tree, then delegates with no seed.
        this(ColumnSet2.create(group, tree), null);
    }

    public NodeVisitor(ColumnSet2 columnSet)
    {
        this(columnSet, null);
    }

    public NodeVisitor(ColumnSet2 columnSet, ItemList seed)
    {
        // The superclass constructor must run first, because memo and labeller below are read from
        // the inherited root.
        super(columnSet.getProject());
        this.seed = seed;
        this.context = columnSet;
        this.scope = columnSet.getScope();
        this.memo = root.getHistory();
        this.labeller = root.getZones();
        this.label = scope.getName();
        this.resultsByContext = new HashMap<>();
    }

    /** Converts render context to string description. */
    @Override public String toString(){ return label; }

    /** Gets node visitor's root data source. */
    @Override
    public Workspace getRoot(){ return root; }

    /** Resolves the tab's decision for an item in this scope. */
    public Decision resolve(TreeItem2 item, Tab tab)
    {
        // The tab picks the style for this scope, and that style makes the decision for the item.
        return tab.styleFor(scope).decide(item);
    }

    /**
     * Invalidates all cached ratings and flushes the history, so the next resultFor call
     * recomputes from stored values.
     */
    @Override
    public void refresh() {
        for (Map<TreeItem2, CreditRating> map : resultsByContext.values())
        {
            map.clear();
        }

        memo.flush();
    }

    /** Identifies cell matching by its surrounding branch. */
    public Position2 locate(TreeNode2 cell){
        // A cell without a branch cannot be placed relative to the scope.
        TreeItem2 branch = cell.getBranch();
        if (branch == null) return Position2.NONE;

        Position2 relation = labeller.positionOf(scope, branch);
        if (relation == Position2.HERE) return relation;

        // Otherwise searches the subtree: any child found HERE or BELOW makes this branch BELOW,
        // and the search stops at the first such child.
        if (branch.isBranch()){
            for (TreeItem2 item : branch.getChildren()){
                if (locate(item) != Position2.NONE)
                    return Position2.BELOW;
            }
        }
        return Position2.NONE;
    }

    /** Generates a description for a given cell. */
    public String describe(TreeNode2 cell){

        // NONE yields an empty description, HERE asks the labeller, and every other position gets
        // the first message-table entry.
        Position2 relation = locate(cell);
        if (relation == Position2.NONE){ return ""; }
        if (relation == Position2.HERE){
            return labeller.describeFor(scope, cell);
        }

        return messages[0];
    }

    /** Gets node visitor's scope. */
    @Override
    public NodeGroup getScope(){
        return scope;
    }

    /** Gets context associated with the renderer. */
    public ColumnSet2 getContext()
    {
        return context;
    }

    /**
     * Lazily creates the solver; later calls reuse it until report or cleanup clears it.
     */
    public NodeValueIndex getSolver() {
        if (solver == null)
        {
            if (seed == null || seed.isEmpty())
            {
                solver = scope.getDefaultViewSet();
            } else
            {
                solver = new NodeValueIndex(ResourceHub.getDefaultCatalog(), scope, seed);
            }
        }

        return solver;
    }

    @Override
    public Rating evaluate3(TreeNode2 arg) {
        // The argument is cast to TreeItem2, so other node types end up in the catch block and
        // give null, as do solver failures, which are logged.
        if (arg == null) return null;
        TreeItem2 item = (TreeItem2) arg;
        try
        {
            return getSolver().get(item);
        }catch (Exception ex)
        {
            DebugLog.unwrap(ex);
            return null;
        }
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Depth-first: SOME when the node itself matches the scope, OVER_SOME when any descendant
     * does, and NONE otherwise.
     */
    @Override public Comment evaluateNode(TreeItem2 node) {
        if (node.matchesScope(scope))
        {
            return Comment.SOME;
        }
        for (TreeItem2 child : node.getChildren())
        {
            Comment cs = evaluateNode(child);
            if (cs != Comment.NONE)
            {
                return Comment.OVER_SOME;
            }
        }
        return Comment.NONE;
    }

    @Override
    public Comment evaluateGroup(Node group) {
        // Groups are not evaluated here; callers receive null.
        return null;
    }

    /**
     * Deactivates the scope's method view for the item; refresh(TreeItem2) reactivates it.
     */
    public void invalidate(TreeItem2 item){
        scope.getMethodView(item).deactivate();
    }

    public void refresh(TreeItem2 item){
        scope.getMethodView(item).activate();
    }

    /**
     * Score sentinels: -2 means skip this node, -3 means the lower strength is unknown, and -1 is
     * read as zero by the branch aggregators.
     */
    @Override
    public double scoreNode(TreeItem2 node, Record lower, Record upper) {
        if (node.isHidden()) return -2.0d;

        Rating pair = evaluate3(node);
        if (pair == null) return -2.0d;
        if (pair.hasNegativeModifier()){
            return -2.0d; }

        // Branches in mode 0 average their children's scores; every other mode takes the maximum
        // child score.
        if (node.isBranch()){
            return modeOf(node) == 0
                    ? averageUtility(node, lower, upper)
                    : maxUtility(node, lower, upper);
        }
        return ratio(node, lower, upper);
    }

    /**
     * Ratio of the lower-tag strength to the upper-tag strength. It is 1.0 when the lower level is
     * at or above the upper one by enum order. Otherwise, with lower value 0.5 and upper value 2.0
     * it gives 0.25. Negative values are clamped to 0, and an upper value of 0 gives -2.
     */
    private float ratio(TreeItem2 item, Record lower, Record upper){
        CellValue b = strengthOf(item, lower);
        if (b == CellValue.UNK) return -3.0f;

        CellValue e = strengthOf(item, upper);
        if (b.ordinal() >= e.ordinal()) return 1.0f;
        final float u = Math.max(b.getValue(), 0.0f);
        final float p = Math.max(e.getValue(), 0.0f);
        if (p == 0.0f) return -2.0f;
        return u / p;
    }

    @Override
    public void applyWithFlag(Assignment assignment, TreeNode2 arg0, boolean arg1) {
        // A null assignment is replaced by whatever the scope resolves for null.
        if (assignment==null){
            assignment = scope.resolveFunction(assignment);
        }

        try{
            TreeItem2 item = arg0.getBranch();
            // Sets the flag on the cell's branch, then clears the caches and marks the visitor
            // dirty; any failure is only logged with the cell.
            assignment.assign(item, arg1);
            refresh();
            dirty = true;
        }catch(Exception ex){
            DebugLog.logPair(messages[2], arg0);
        }
    }

    /**
     * Toggles the assignment for the cell's branch: the item is switched on when the current
     * decision is NO and switched off otherwise.
     */
    @Override
    public void applyTo(Assignment assignment, TreeNode2 o){
        if (assignment == null) assignment = this.scope.resolveFunction(assignment);

        try{
            TreeItem2 item = o.getBranch();

            boolean u;
            DebugLog.logPair(messages[1], (Object) item.getDisplayName());
            // The decision is read from the assignment as passed in, before it is re-resolved
            // through the scope on the next line.
            u = assignment.decide(item) == Decision.NO;
            assignment = scope.resolveFunction(assignment);
            assignment.assign(item, u);
            refresh();
            dirty = true;
        }catch (Exception ex){
            DebugLog.logPair(messages[3], o);
        }
    }

    @Override
    public void accumulate(TreeItem2 node, Record tag){
        // Registers the item as the method for this tag; then the caches are cleared and the
        // visitor is marked dirty.
        memo.registerMethod(scope, tag, node);
        refresh();
        dirty = true;
    }

    @Override
    public MeasuredValue compute(MeasuredValue result, TreeNode2 arg0, Record arg1, ExportContext arg2){
        // Reuses the caller's result object when one is given, and otherwise allocates one.
        if (result == null)
        {
            result = new MeasuredValue();
        }
        // Tagged records always aggregate in the MATURITY context, whatever context the caller
        // passed.
        if (arg1.hasTags())
        {
            arg2 = ExportContext.MATURITY;
        }
        try
        {
            final TreeItem2 x = arg0.getBranch();
            // COMPLIANCE produces the fixed number -1 without computing a rating.
            if (arg2 == ExportContext.COMPLIANCE) return result.setNumber(-1.0D);
            CreditRating memento = wrapResult(x, arg1).getRating();
            Double value = Aggregator.forContext(arg2).aggregate(x, memento);

            result.setNumber(value);
        }catch(Exception ex)
        {
            // Any failure while rating or aggregating reports 0 instead of propagating.
            return result.setNumber(0.0D);
        }
        return result;
    }

    @Override
    public void start(){
        DebugLog.info(messages[5]);
    }
    @Override
    public void finish(){
        dirty = true;
    }

    @Override
    public void report(Item arg){

        // A new item invalidates the solver, so the next getSolver call builds a NodeValueIndex
        // that includes it.
        solver = null;
        if (seed == null){
            // The first reported item creates the seed list; later ones are appended.
            seed = new ItemList(new Item[]{arg});
        }else{
            seed.add(arg);
        }
    }

    @Override
    public void cleanup() {
        // Drops the scope's resolved cache, the solver and the column-set state together, so each
        // is rebuilt on next use.
        scope.clearResolvedCache();
        solver = null;
        context.reset();
    }


    @Override
    public boolean isMatch(TreeNode2 treeNode)
    {
        // Expects a TreeItem2; items of kind 3 never match, and all others depend on the column
        // set accepting them.
        TreeItem2 item = (TreeItem2) treeNode;
        if (item.getKind() == 3) return false;

        return this.context.accepts(item);
    }

    /**
     * True only for items marked in the root's tree holder.
     */
    boolean isAllowed(TreeItem2 item)
    {
        return root.getTreeHolder().isMarked(item);
    }

    @Override
    public ItemSet getChildren(TreeNode2 arg)
    {
        TreeItem2 item = (TreeItem2) arg;
        // Children are taken from the scope's method view for the item, not from the item itself.
        FlaggedViewportNode view = scope.getMethodView(item);
        return view.getCursor();
    }


    @Override
    public ScoreEvaluator2 getScorer()
    {
        return null;
    }
    
    @Override
    public NodeVisitor getLookup(){
        // Acts as its own lookup.
        return this;
    }

    @Override
    public EntryView getCache(){
        return null;
    }

    @Override
    public void invalidate(TreeNode2 treeNode)
    {
        try
        {
            // Failures, including a null branch, are swallowed without logging.
            invalidate(treeNode.getBranch());
        } catch (Exception ex)
        { }
    }

    @Override
    public void removeFrom(TreeNode2 treeNode)
    {
        try
        {
            // Reactivates the branch's method view; failures are ignored.
            refresh(treeNode.getBranch());
        } catch (Exception ex)
        { }
    }

    public BoxColor evaluateBounds(TreeItem2 o, Bounds bounds)
    {
        // Without bounds there is no colour; otherwise the lower and upper records of the bounds
        // are compared.
        if (bounds == null) return null;
        return verdict(o, bounds.getLower(), bounds.getUpper());
    }

    /** Evaluates status color for a given item and comparison strength range. */
    public BoxColor verdict(TreeItem2 item, Record lower, Record upper)
    {
        try{

            // The checks run in a fixed order: kind 3, then the scope's default decision, then the
            // method check for each untagged record, and only then the rating itself.
            if (item.getKind() == 3)
            {
                return BoxColor.NONE;
            }
            if (scope.getDefaultFunction().decide(item) == Decision.NO)
            {
                return BoxColor.NA;
            }

            if (!lower.hasTags() && scope.checkMethod(item, lower) == 1)
            {
                return BoxColor.NA;
            }

            if (!upper.hasTags() && scope.checkMethod(item, upper) == 1)
            {
                return BoxColor.NA;
            }

            // Branch colours: mode 0 takes the lowest child status, mode 1 the highest, mode 2
            // goes through the selected method, and mode 3 gives NONE.
            if (item.isBranch())
            {
                int mode = modeOf(item);
                if (mode == 0)
                {
                    return combineAll(item, lower, upper);
                }
                if (mode == 1)
                {
                    return combineAny(item, lower, upper);
                }
                if (mode == 2)
                {
                    return verdictByMode(item, lower, upper);
                }
                return BoxColor.NONE;
            } else
            {
                // A leaf without a solver rating gets NONE; an NA or ignored lower strength
                // decides the colour before the upper strength is read.
                Rating rating = evaluate3(item);
                if (rating == null)
                {
                    return BoxColor.NONE;
                }

                CellValue leftState = strengthOf(item, lower);
                if (leftState.isNa())
                {
                    return BoxColor.NA;
                }

                if (leftState.isIgnored())
                {
                    return BoxColor.IGNORED;
                }

                CellValue rightState = strengthOf(item, upper);
                return Colors.compareLevels(leftState, rightState);
            }
        }catch(Exception arg){
            // Any exception during evaluation shows as NA.
            return BoxColor.NA;
        }
    }

    /**
     * Folds the children with minStatus, starting from null, so a branch without children returns
     * null.
     */
    private BoxColor combineAll(TreeItem2 arg0, Record arg1, Record arg2)
    {
        BoxColor color = null;
        for (TreeItem2 i : arg0.getChildren())
        {
            color = Colors.minStatus(color, verdict(i, arg1, arg2));
        }
        return color;
    }

    /**
     * Same fold as combineAll but keeps the highest status.
     */
    private BoxColor combineAny(TreeItem2 arg0, Record arg1, Record arg2 ){
        BoxColor color = null;
        for (TreeItem2 i : arg0.getChildren())
        {
            color = Colors.maxStatus(color, verdict(i, arg1, arg2));
        }
        return color;
    }

    private BoxColor verdictByMode(TreeItem2 arg0, Record arg1, Record arg2)
    {
        int mode = modeOf(arg0);
        if (mode == 0)
        {
            return verdict(arg0, arg1, arg2);
        }
        if (mode == 1)
        {
            return combineAny(arg0, arg1, arg2);
        }
        if (mode == 2)
        {
            // Colours the child the history recorded as this tag's method, or the highest child
            // status when none is recorded.
            TreeItem2 selected = memo.findMethod(arg0, getScope(), arg1);
            return selected == null ? combineAny(arg0, arg1, arg2) : verdict(selected, arg1, arg2);
        }
        return BoxColor.NONE;
    }

    /** Reads the strength stored for an item under a tag. */
    public CellValue storedStrengthOf(TreeItem2 item, Record tag)
    {
        // Hidden, unmarked or non-matching items read as NA; the history is not consulted for
        // them.
        if (item.isHidden()) return CellValue.NA;
        if (!isAllowed(item)) return CellValue.NA;
        if (!isMatch(item)) return CellValue.NA;
        return memo.getMethodAction(scope, tag, item);
    }

    /** Gets the cached rating of an item under a tag, computing it when missing. */
    public CreditRating resultFor(TreeItem2 item, Record tag)
    {
        try
        {
            // Wrappers are unwrapped before the cache lookup, so the cache key is the target item
            // rather than the wrapper.
            if (item.getKind() == 3) return CreditRating.NOT_APPLICABLE;
            if (item instanceof ClauseWrapper)
            {
                item = ((ClauseWrapper) item).getTarget();
                if (item == null) return CreditRating.NOT_APPLICABLE;
            }
            if (item.isHidden()) return CreditRating.ANY;
            if (tag == null) return CreditRating.ANY;
            if (!isMatch(item)) return CreditRating.ANY;

            // Cache hits return at once; a miss falls through to computation and is stored below.
            // Results of a thrown exception are not cached.
            CreditRating rating = cacheFor(tag).get(item);
            if (rating != null) return rating;

            // Untagged records whose method check returns 1 are marked NOT_APPLICABLE without
            // rating the item.
            if (!tag.hasTags() && scope.checkMethod(item, tag) == 1)
            {
                rating = CreditRating.NOT_APPLICABLE;
            }
            if (rating == null)
            {
                if (item.isBranch())
                {
                    rating = combineChildren(item, tag);
                } else
                {
                    // Leaves rate themselves for the scope and tag; branches are combined
                    // according to their mode.
                    rating = item.rate(scope, tag);
                }
            }
            cacheFor(tag).put(item, rating);
            return rating;
        } catch (Exception ex)
        {
            DebugLog.unwrap(ex);
            return CreditRating.ANY;
        }
    }

    /** Combines the ratings of all matching items of a tree. */
    public CreditRating rateTree(NodeTree tree, Record tag)
    {
        // Walks every node the tree yields for the root. An unknown rating makes the whole tree
        // UNKNOWN at once, ignorable ratings are skipped, and ANY is returned when nothing was
        // added.
        if (tag == null) return CreditRating.ANY;

        boolean noneRated = true;
        SampleAccumulator combiner = new SampleAccumulator(root);
        Iterator<?> iterator = tree.nodesFor(root).iterator();
        while (iterator.hasNext())
        {
            TreeItem2 item = (TreeItem2) iterator.next();
            if (!isMatch(item)) continue;

            CreditRating rating = resultFor(item, tag);
            if (rating == null) continue;
            if (CreditRating.isNullOrUnknown(rating)) return CreditRating.UNKNOWN;
            if (CreditRating.isIgnorable(rating)) continue;

            noneRated = false;
            combiner.addRecord(item, rating);
        }

        if (noneRated) return CreditRating.ANY;
        return combiner.build();
    }

    private Map<TreeItem2, CreditRating> cacheFor(Record tag)
    {
        // Creates the per-tag map on first use; the map object then lives on, because refresh only
        // empties it.
        return resultsByContext.computeIfAbsent(tag, key -> new HashMap<>());
    }

    private CreditRating combineChildren(TreeItem2 item, Record tag)
    {
        if (tag == null) return CreditRating.ANY;

        // Mode 3 branches are ANY. Modes 0, 1 and 2 combine all children, pick the best child or
        // rate the selected child, and any other value is NOT_APPLICABLE.
        int mode = modeOf(item);
        if (mode == 3) return CreditRating.ANY;
        if (mode == 0) return rateAll(item, tag);
        if (mode == 1) return rateBest(item, tag);
        if (mode == 2) return rateSelected(item, tag);
        return CreditRating.NOT_APPLICABLE;
    }

    /**
     * Same rules as rateTree, applied to the branch's direct children.
     */
    private CreditRating rateAll(TreeItem2 item, Record tag)
    {
        if (tag == null) return CreditRating.ANY;

        boolean noneRated = true;
        SampleAccumulator combiner = new SampleAccumulator(root);
        for (TreeItem2 child : item.getChildren())
        {
            if (!isMatch(child)) continue;

            CreditRating rating = resultFor(child, tag);
            if (rating == null) continue;
            if (CreditRating.isNullOrUnknown(rating)) return CreditRating.UNKNOWN;
            if (CreditRating.isIgnorable(rating)) continue;

            noneRated = false;
            combiner.addRecord(child, rating);
        }

        if (noneRated) return CreditRating.ANY;
        return combiner.build();
    }

    /** Picks the highest rated child. */
    private CreditRating rateBest(TreeItem2 item, Record tag)
    {
        if (tag == null) return CreditRating.ANY;

        boolean noneRated = true;
        // Starts from NOT_APPLICABLE and replaces it only on a strictly higher primary value, so
        // the first of equal children wins.
        CreditRating best = CreditRating.NOT_APPLICABLE;
        for (TreeItem2 child : item.getChildren())
        {
            if (child.getKind() == 3 || !isMatch(child)) continue;

            CreditRating rating = resultFor(child, tag);
            if (rating == null || CreditRating.isIgnorable(rating)) continue;

            noneRated = false;
            // The unknown check comes after the child counts as rated, so an unknown child still
            // returns UNKNOWN immediately.
            if (CreditRating.isNullOrUnknown(rating)) return CreditRating.UNKNOWN;
            if (CreditRating.primaryOf(rating).getValue() > CreditRating.primaryOf(best).getValue())
            {
                best = rating;
            }
        }

        if (noneRated) return CreditRating.ANY;
        return best;
    }

    /** Rates the selected child, or the best one when nothing is selected. */
    private CreditRating rateSelected(TreeItem2 item, Record tag)
    {
        if (tag == null) return CreditRating.ANY;

        // Uses the method recorded in the history for this branch and tag.
        TreeItem2 selected = memo.findMethod(item, scope, tag);
        if (selected == null) return rateBest(item, tag);

        CreditRating rating = resultFor(selected, tag);
        if (rating == null) return null;
        // The selected child's rating is returned with maturity set to 3; a null rating stays
        // null.
        return rating.withMaturity(3);
    }

    public Outcome wrapResult(TreeItem2 item, Record tag)
    {
        CreditRating rating = resultFor(item, tag);
        // Wraps the cached or newly computed rating in an Outcome with no first component.
        return new Outcome(null, rating);
    }

    /** Stores a strength for an item, spreading it over the children of a branch. */
    public void assignStrength(TreeItem2 item, Record tag, CellValue value, boolean keepExisting)
    {
        // Writes are refused for null or locked items, tagged records, non-editable scopes or
        // records, kind 3 items and items the column set rejects.
        if (item == null) return;
        if (item.isLocked()) return;
        if (tag.hasTags()) return;
        if (!scope.isEditable()) return;
        if (!tag.isEditable()) return;
        if (item.getKind() == 3) return;
        if (!isMatch(item)) return;

        if (item.isBranch())
        {
            int mode = modeOf(item);
            // Clearing a branch (an unset or NA value) always reaches every child, whatever the
            // branch's mode.
            if (mode == 0 || CellValue.isUnset(value) || value.isNa())
            {
                assignToAll(item, tag, value, keepExisting);
            } else if (mode == 1)
            {
                assignToAny(item, tag, value, keepExisting);
            } else if (mode == 2)
            {
                assignToSelected(item, tag, value, keepExisting);
            } else
            {
                // Unknown modes are only logged with the item's qualified name; nothing is stored.
                DebugLog.logPair(messages[4], (Object) item.getQualifiedName());
            }
            return;
        }
        storeStrength(item, tag, value, keepExisting);
    }

    /**
     * Recurses through assignStrength, so each child passes the same guards and mode rules.
     */
    private void assignToAll(TreeItem2 item, Record tag, CellValue value, boolean keepExisting)
    {
        for (TreeItem2 child : item.getChildren())
        {
            assignStrength(child, tag, value, keepExisting);
        }
    }

    // Children that already hold a value receive it, or the first matching child when none does;
    // administrative and fixed children always receive it.
    private void assignToAny(TreeItem2 item, Record tag, CellValue value, boolean keepExisting)
    {
        // First matching child that is neither administrative nor fixed; it is the fallback target
        // when no sibling holds a value.
        TreeItem2 first = null;
        List<TreeItem2> targets = new ArrayList<>();
        List<TreeItem2> alwaysAssigned = new ArrayList<>();
        for (TreeItem2 child : item.getChildren())
        {
            if (!isMatch(child)) continue;

            if (child.getMode2() == ClauseKind.ADM || child.isFixed())
            {
                alwaysAssigned.add(child);
                continue;
            }
            if (first == null)
            {
                first = child;
            }

            CreditRating rating = resultFor(child, tag);
            if (rating == null) continue;
            // A child counts as holding a value when its rating's secondary part is set.
            if (!CellValue.isUnset(rating.secondary()))
            {
                targets.add(child);
            }
        }

        if (targets.isEmpty() && first != null)
        {
            targets.add(first);
        }
        for (TreeItem2 target : targets)
        {
            assignStrength(target, tag, value, keepExisting);
        }
        for (TreeItem2 target : alwaysAssigned)
        {
            assignStrength(target, tag, value, keepExisting);
        }
    }

    private void assignToSelected(TreeItem2 item, Record tag, CellValue value, boolean keepExisting)
    {
        // Prefers the method recorded for this tag, then the first visible child; with neither,
        // the value is stored on the branch itself.
        TreeItem2 target = memo.findMethod(item, scope, tag);
        if (target == null)
        {
            target = firstVisibleChild(item);
        }
        if (target == null)
        {
            storeStrength(item, tag, value, keepExisting);
            return;
        }
        assignStrength(target, tag, value, keepExisting);
    }

    private void storeStrength(TreeItem2 item, Record tag, CellValue value, boolean keepExisting)
    {
        if (item == null) return;
        // With keepExisting, an already stored strength is left unchanged.
        if (keepExisting && !CellValue.isUnset(storedStrengthOf(item, tag))) return;

        memo.mapMethod(item, scope, tag, value);
        // Clears the caches so the newly stored value shows up in later ratings.
        refresh();
    }

    /**
     * Skips kind 3 and hidden children; returns null when no child qualifies.
     */
    private TreeItem2 firstVisibleChild(TreeItem2 item)
    {
        for (TreeItem2 child : item.getChildren())
        {
            if (child.getKind() == 3) continue;
            if (!child.isHidden()) return child;
        }
        return null;
    }

    /**
     * Primary strength of the item's rating; a null item or a null rating reads as ANY.
     */
    public CellValue strengthOf(TreeItem2 item, Record tag){
        if (item == null) return CellValue.ANY;
        CreditRating memento = resultFor(item, tag);
        if (memento == null) return CellValue.ANY;
        return memento.requirePrimary();
    }

    /** Stores the current strength again, for every leaf below a branch. */
    public void reapply(TreeItem2 item, Record tag)
    {
        // Uses the same editability guards as assignStrength, then recurses down to the leaves.
        if (tag.hasTags()) return;
        if (!scope.isEditable()) return;
        if (!tag.isEditable()) return;
        if (!isMatch(item)) return;

        if (item.isBranch())
        {
            for (TreeItem2 child : item.getChildren())
            {
                reapply(child, tag);
            }
            return;
        }

        // Clears the stored value and, when that changes the computed strength, stores the
        // previous one back. Because storeStrength refreshes the caches, the second strengthOf
        // call sees the cleared state.
        CellValue previous = strengthOf(item, tag);
        assignStrength(item, tag, null, false);
        if (previous != strengthOf(item, tag))
        {
            assignStrength(item, tag, previous, false);
        }
    }

    /**
     * Mean of the children's scores, each capped at 1.0. For scores 0.5, 1.5 and -2 the -2 child
     * is skipped, giving (0.5 + 1.0) / 2 = 0.75. Any -3 aborts with -3, and no scored child gives
     * -2.
     */
    private float averageUtility(TreeItem2 arg0, Record arg1, Record arg2){
        float s = 0.0F;
        int count = 0;
        for (TreeItem2 item : arg0.getChildren()){
            int kind = item.getKind();
            if (kind == 3) continue;

            double utility = scoreNode(item, arg1, arg2);
            if (utility == -3.0d) return -3.0F;
            if (utility == -2.0d) continue;
            if (utility == -1.0d) utility = 0.0d;

            s = (float)(s + Math.min(1.0d, utility));
            count++;
        }

        if (count == 0) { return -2.0f; }
        return s / (float)count;
    }

    /**
     * Maximum child score, starting at 0, with -1 read as 0. For scores 0.4 and -1 it gives 0.4.
     * Any -3 aborts, and no counted child gives -2.
     */
    private double maxUtility(TreeItem2 arg0, Record arg1, Record arg2){
        double utility = 0.0d;
        int i = 0;
        for (TreeItem2 item : arg0.getChildren()){
            int kind = item.getKind();
            if (kind == 3) continue;

            double level = scoreNode(item, arg1, arg2);
            if (level == -3.0d) return -3.0d;
            if (level == -2.0d) continue;
            if (level == -1.0d) level = 0.0d;
            utility = Math.max(utility, level);
            i++;
        }

        if (i == 0) return -2.0d;
        return utility;
    }

    /**
     * Only a true value triggers propagation, and only for an untagged, editable record in an
     * editable scope.
     */
    public void propagate(TreeItem2 item, Record coarse, boolean value){
        if (item == null) return;
        if (!value) return;
        if (coarse.hasTags()) return;
        if (!scope.isEditable()) return;
        if (!coarse.isEditable()) return;

        propagateNode(item, coarse);
    }

    /**
     * Wrappers are followed to their target without checking whether the wrapper itself matches.
     */
    public void propagateNode(TreeItem2 arg0, Record tag)
    {
        if (arg0 == null) return;

        if ((arg0 instanceof ClauseWrapper)){
            ClauseWrapper leaf = ((ClauseWrapper)arg0);
            if (leaf.getTarget() != null)
            {
                propagateNode(leaf.getTarget(), tag);
            }
            return;
        }
        if (!isMatch(arg0)) return;

        if (arg0.isBranch())
        {
            for (TreeItem2 child : arg0.getChildren())
            {
                propagateNode(child, tag);
            }
            return;
        }
        // Removes the stored method for each matching leaf and refreshes after each removal.
        memo.removeMethod(arg0, scope, tag);

        refresh();
    }

    /**
     * Hidden items weigh -2 and unrated items 0; all others weigh their rating's score.
     */
    public double weightOf(TreeItem2 item, Record context)
    {
        if (item.isHidden()) return -2.0D;

        CreditRating snapshot = resultFor(item, context);
        if (snapshot == null) return 0.0D;

        return snapshot.getScore();
    }

    /**
     * Maps item kind to a combination mode. Kind 0 gives 0; kind 1 gives 1; kind 2 gives 2, or 1
     * when the empty flag is set. Kinds 1 and 2 fall back to 0 when the scope has no own items,
     * and every other kind gives 3.
     */
    private int modeOf(TreeItem2 n)
    {
        int t = n.getKind();
        switch(t)
        {
            case 0: return 0;
            case 1:
                if (scope.hasNoOwnItems())
                {
                    return 0;
                }
                return 1;
            case 2:
                if (scope.hasNoOwnItems())
                {
                    return 0;
                }
                if (empty)
                {
                    return 1;
                }
                return 2;
        }
        return 3;
    }

    static {
        // Decodes the message table.
        String[] decoded = new String[6];
        // Every slot starts as an empty string, so slots the loop does not reach are never null.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int offset = -1;
        int key = 122;
        boolean lastTable = false;
        while (dataLength > 0) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                // Each character is XORed with the key combined with a mask chosen by the
                // character's position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                // After each chunk, the character that follows gives the length of the next chunk.
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastTable) {
                break;
            }
            // When the first table runs out, the loop switches once to a second table with its own
            // key and first chunk length; lastTable ends the loop after that.
            data = "";
            dataLength = data.length();
            chunkLength = ')';
            offset = -1;
            key = 31;
            lastTable = true;
        }
        messages = decoded;
    }
}
