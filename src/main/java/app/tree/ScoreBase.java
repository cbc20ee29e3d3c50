/*
 * Scores tree items against every row of a workspace's buffers and merges the partial results into
 * Interpolator objects. estimateSelection is the entry point: it merges scores for the defined
 * source catalogs that carry a given option and flags, then, depending on which compliance
 * standards the tree holder enforces, runs estimateAll over the default catalog's leaf or branch
 * nodes. estimateAll hands each accepted item to estimateCandidate, which recurses through
 * estimateByLevel, fillChildren and fillBranches for branches and ends in sparseEstimate for
 * leaves, publishing each result to ResultSink. The decoded string table and the pending and
 * completed name sets are static state shared by all calls.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScoreBase extends Interpolator {
    /**
     * Process-wide switch; the static initializer sets it to true before anything else in the
     * class runs, and isNotFlagged is simply its negation.
     */
    private static boolean flag = false;

    public static void setFlag(boolean b) {
        flag = b;
    }

    public static boolean getFlag() {
        return flag;
    }

    public static boolean isNotFlagged() {
        return !getFlag();
    }

    // Names whose next selection estimate is traced; moved to completedNames once used
    public static final Set<String> pendingNames;
    public static final Set<String> completedNames;

    /**
     * Set by prepare and cleared by reset; isDone reports it.
     */
    private boolean done;
    private boolean enabled;
    /**
     * Recomputed by setIndex as 1 divided by 2 to the power of the index, and returned by
     * getTotal.
     */
    private double weight = 1.0;
    private static final String[] strings;

    static {
        setFlag(true);
        String[] decoded = new String[11];
        Arrays.fill(decoded, "");
        // The first call fills the table from slot 0 and returns how many segments it wrote; the
        // second continues at that count with its own first length and key, so both blocks share
        // one eleven-slot array.
        int count = decode(decoded, 0, "", 3, 97);
        decode(decoded, count, "", '$', 45);
        strings = decoded;
        // The sets must exist before the first name is queued; strings[0] starts as the only
        // pending name.
        pendingNames = new HashSet<>();
        completedNames = new HashSet<>();
        ScoreBase.pendingNames.add(ScoreBase.strings[0]);
    }

    // Decodes a block of length-prefixed segments into out, starting at count;
    // the length of the first segment is passed in. Returns the new count.
    private static int decode(String[] out, int count, String block, int firstLength, int key) {
        // pos starts at -1 because every pass first steps over one char. With a first length of 3:
        // the segment is chars 0 to 2, pos moves to 3, the char there gives the next length, say
        // 2, and the next pass reads chars 4 and 5; if the block has 6 chars, pos reaches 6 and
        // the count is returned.
        int pos = -1;
        int length = firstLength;
        while (block.length() > 0) {
            pos++;
            char[] chars = block.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                // Each char is XORed with the key and a mask that repeats every 7 positions, so a
                // given key and position always map a char the same way.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            // The char following a segment holds the next segment's length as its numeric code.
            length = block.charAt(pos);
        }
        return count;
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 33;
            case 1:
                return 34;
            case 2:
                return 111;
            case 3:
                return 70;
            case 4:
                return 75;
            case 5:
                return 45;
            default:
                return 6;
        }
    }

    // The weight halves for every index step
    @Override
    public void setIndex(final int index) {
        super.setIndex(index);
        this.weight = 1.0;
        // The loop runs index times, so index 3 gives 0.125, and an index of zero or below leaves
        // 1.0.
        for (int i = 0; i < index; ++i) {
            this.weight /= 2.0;
        }
    }

    @Override
    public double getTotal() {
        return this.weight;
    }

    @Override
    public void apply(final ClauseKind weight, final int con, final double newRisk) {
        // Only logs a fixed table message; the arguments are not used.
        DebugLog.info(ScoreBase.strings[2]);
    }

    @Override
    public double getLevel(final int index) {
        // reflectValue runs before each read; here it does nothing and getSpeed returns 0.0, as
        // getEase does below.
        reflectValue();
        return getSpeed(index);
    }

    @Override
    public double getWeight(final int index) {
        reflectValue();
        return getEase(index);
    }

    @Override
    public void reflectValue() {
    }

    @Override
    public void reset() {
        this.done = false;
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    @Override
    public void prepare() {
    	this.done = true;
    }

    @Override
    public void update(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public double getSpeed(final int index) {
        return 0.0;
    }

    @Override
    public double getDelay(final int index) {
        return 0.0;
    }

    @Override
    public double getEase(final int index) {
        return 0.0;
    }

    @Override
    public double getHold(final int index) {
        return 0.0;
    }

    @Override
    public double getRelease(final int cycleIndex) {
        return 0.0;
    }

    @Override
    public double getSustain(final int newRisk) {
        return 0.0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Each append formats one part through a table format string: the value, the index, the
        // weight, then the six getters at index 0 in pairs.
        builder.append(String.format(ScoreBase.strings[5], this.getValue()));
        builder.append(String.format(ScoreBase.strings[1], this.getIndex()));
        builder.append(String.format(ScoreBase.strings[6], this.weight));
        builder.append(String.format(ScoreBase.strings[3], this.getSpeed(0), this.getDelay(0)));
        builder.append(String.format(ScoreBase.strings[7], this.getEase(0), this.getHold(0)));
        builder.append(String.format(ScoreBase.strings[8], this.getRelease(0), this.getSustain(0)));
        return builder.toString();
    }

    public static Interpolator estimateSelection(final ChartErrors pref) {
        TagFilter filter = null;
        boolean isAttached = false;

        // Only the first call for a pending name builds a TagFilter; later calls for that name
        // skip all filter work.
        if (claimPending(pref)) {
            filter = new TagFilter(pref.getThreatEntry());
            isAttached = true;
        }

        try {
            final ThreatEntry selection = pref.getThreatEntry();
            final Workspace owner = pref.getWorkspace();
            // The output has one slot per buffer row and is created with 10.0 as its second
            // argument.
            final List<Record> candidates = owner.getBuffers().getAllItems();
            final Interpolator output = new ListEstimate(candidates.size(), 10.0);

            // With no selected entry the freshly created, unmerged output is returned.
            if (selection != null) {
                final List<Catalog> subCards = new ArrayList<>();
                // Cards are first reduced to those the tree holder defines, then scanned for the
                // option and for flags.
                for (Catalog subCard : owner.getSourceList()) {
                    if (owner.getTreeHolder().isDefined(subCard)) {
                        subCards.add(subCard);
                    }
                }

                for (Catalog card : subCards) {
                    if (owner.getTreeHolder().hasOption(card, ScoreBase.strings[4])) {
                        if (card.hasFlags()) {
                            if (isAttached) {
                                filter.addEntry(card);
                            }
                            final Interpolator subResult = ScoreBuilder.buildScores(card, pref);
                            output.copyFrom(subResult);
                        }
                    }
                }

                // Both standards can be enforced at once; leaf results are then merged before
                // branch results into the same output.
                if (owner.getTreeHolder().isEnforced(ComplianceStandard.PILAR)) {
                    if (isAttached) {
                        filter.markDirty();
                    }
                    final Interpolator selectionResult = estimateAll(ResourceHub.getDefaultCatalog().getLeafNodes(), pref);
                    output.copyFrom(selectionResult);
                }

                if (owner.getTreeHolder().isEnforced(ComplianceStandard.NIST)) {
                    if (isAttached) {
                        filter.lock();
                    }
                    final Interpolator subSelectionResult = estimateAll(ResourceHub.getDefaultCatalog().getBranchNodes(), pref);
                    output.copyFrom(subSelectionResult);
                }

            }
            return output;
        } finally {
            // The filter is logged after the estimate even when an exception leaves the method.
            if (filter != null) {
                DebugLog.debug(filter);
            }
        }

    }

    public static Interpolator estimateAll(final List<TreeItem2> candidates, final ChartErrors context) {
        final List<Record> rows = context.getWorkspace().getBuffers().getAllItems();
        final Interpolator output = new ListEstimate(rows.size(), 10.0);
        for (final TreeItem2 item : candidates) {
            // Acceptance is checked here and again in estimateCandidate; a null result means the
            // item was hidden, at level 3, rejected or scaled negative.
            if (!context.accepts(item)) {
                continue;
            }
            final Interpolator subResult = estimateCandidate(item, context, 0.5);
            if (subResult != null) {
                output.copyFrom(subResult);
            }
        }
        if (!output.isDone()) {
            final String catalogName = (context.getThreatEntry() == null) ? "" : context.getThreatEntry().getName();
        }
        // The merged output is published whether or not anything was merged.
        ResultSink.publish(context, output);
        return output;
    }

    /**
     * Top-level candidates come in with a stepScale of 0.5, and children inherit their parent's
     * stepScale unchanged.
     */
    private static Interpolator estimateCandidate(final TreeItem2 item, final ChartErrors context, final double stepScale) {
        if (item.isHidden()) {
            return null;
        }
        final int level = item.getLevel();
        if (level == 3) {
            return null;
        }
        if (!context.accepts(item)) {
            return null;
        }
        // A negative scale drops the item before any row is scored.
        final double risk = item.scale(stepScale, context);
        if (risk < 0.0) {
            return null;
        }
        Interpolator subResult;
        // Branches are estimated by level; anything else is scored row by row.
        if (item.isBranch()) {
            subResult = estimateByLevel(item, context, stepScale, level);
        }
        else {
            subResult = sparseEstimate(item, context);
        }
        ResultSink.publishItem(context, item, subResult);
        return subResult;
    }

    /**
     * Builds a RowScores sized to the rows with the item's factor, seeds it from the base node if
     * there is one, then applies one value per scored row.
     */
    private static RowScores sparseEstimate(final TreeItem2 item, final ChartErrors context) {
        final Workspace workspace = context.getWorkspace();
        final List<Record> rows = workspace.getBuffers().getAllItems();
        final double factor = item.getFactor().value();
        final RowScores output = new RowScores(rows.size(), factor);
        if (item.getBase() != null) {
            output.copyFrom(ScoreBuilder.accumulate(item.getBase(), context, 0.5));
        }
        for (int i = 0; i < rows.size(); ++i) {
            double value = context.scoreOf(item, rows.get(i));
            // -2.0 marks rows without a score
            if (value == -2.0) {
                continue;
            }
            // Values above 1.0 are logged but still applied as they are; other negatives are
            // clamped, so -0.3 is applied as 0.0 while 1.4 is logged and applied as 1.4.
            if (value > 1.0) {
                final Object[] formatArgs = { Double.valueOf(value) };
                DebugLog.logf(ScoreBase.strings[10], formatArgs);
            }
            if (value < 0.0) {
                value = 0.0;
            }
            // The item is marked once for each row that received a value.
            context.mark((TreeNode2) item);
            output.apply(item.getMode2(), i, value);
        }
        return output;
    }

    /**
     * Cases are tried in order: level 0 gives a ListEstimate, any level the context supports gives
     * a LevelEstimate, level 2 gives a BranchEstimate, and any other level is logged and yields an
     * empty ListEstimate; so a supported level 2 takes the LevelEstimate path.
     */
    private static Interpolator estimateByLevel(final TreeItem2 item, final ChartErrors context, final double stepScale, final int level) {
        Interpolator output;
        final Workspace workspace = context.getWorkspace();
        final ToolbarModel data = workspace.getBuffers();
        final List<Record> rows = data.getAllItems();
        final double factor = item.getFactor().value();
        final Node node = item.getBase();

        if (level == 0) {
            output = new ListEstimate(rows.size(), factor);
            if (node != null) {
                output.copyFrom(ScoreBuilder.accumulate(node, context, stepScale));
            }
            fillChildren(item, output, context, stepScale);
            return output;
        }

        if (context.supportsLevel(level)) {
            output = new LevelEstimate(workspace, factor);
            if (node != null) {
                output.copyFrom(ScoreBuilder.accumulate(node, context, stepScale));
            }
            fillChildren(item, output, context, stepScale);
            return output;
        }

        if (level == 2) {
            final BranchEstimate branches = new BranchEstimate(workspace, factor);
            output = branches;
            if (node != null) {
                output.copyFrom(ScoreBuilder.accumulate(node, context, stepScale));
            }
            fillBranches(item, branches, context, stepScale);
            return output;
        }

        DebugLog.logPair(ScoreBase.strings[9], (Object) item.getName());
        output = new ListEstimate(rows.size(), factor);
        return output;
    }

    // Estimates each accepted child and stores it at every row whose child it is
    private static void fillBranches(final TreeItem2 item, final BranchEstimate output, final ChartErrors context, final double stepScale) {
        final Workspace workspace = context.getWorkspace();
        final List<Record> rows = workspace.getBuffers().getAllItems();
        // Each row's own child of the item, as the context reports it, so one child can appear at
        // several row indexes.
        final TreeItem2[] subItems = new TreeItem2[rows.size()];
        for (int i = 0; i < subItems.length; ++i) {
            subItems[i] = context.childFor(item, rows.get(i));
        }
        final List<TreeItem2> children = item.getChildren();
        for (final TreeItem2 child : children) {
            if (!context.accepts(child)) {
                continue;
            }
            // Children that belong to no row are not estimated at all.
            if (!containsItem(subItems, child)) {
                continue;
            }
            // Estimated once, then the same result is stored at every row index whose child it is,
            // even when the result is null.
            final Interpolator subResult = estimateCandidate(child, context, stepScale);
            for (int j = 0; j < subItems.length; ++j) {
                if (!child.equals(subItems[j])) {
                    continue;
                }
                output.setBranch(subResult, j);
            }
        }
    }

    /**
     * Merges each accepted child's estimate into output; null results are skipped.
     */
    private static void fillChildren(final TreeItem2 item, final Interpolator output, final ChartErrors context, final double stepScale) {
        final List<TreeItem2> children = item.getChildren();
        for (final TreeItem2 child : children) {
            if (!context.accepts(child)) {
                continue;
            }
            final Interpolator subResult = estimateCandidate(child, context, stepScale);
            if (subResult != null) {
                output.copyFrom(subResult);
            }
        }
    }

    /**
     * Linear search calling item.equals on each slot.
     */
    private static boolean containsItem(final TreeNode2[] tasks, final TreeNode2 item) {
        for (int i = 0; i < tasks.length; ++i) {
            if (item.equals(tasks[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing in this class; the outputs the static methods build and merge into are other
     * Interpolator types.
     */
    @Override
    public void copyFrom(final Interpolator other) {
    }

    // Moves the entry's name from pendingNames to completedNames; true if it was pending
    private static boolean claimPending(final ChartErrors pref) {
        // For example, when the entry's name is strings[0] the first call moves it to
        // completedNames and returns true, and every later call for that name returns false.
        if (pref.getThreatEntry() != null && ScoreBase.pendingNames.contains(pref.getThreatEntry().getName())) {
            ScoreBase.pendingNames.remove(pref.getThreatEntry().getName());
            ScoreBase.completedNames.add(pref.getThreatEntry().getName());
            return true;
        }
        return false;
    }
}
