/*
 * Links two elements and keeps a set of constructs that constrain them, together with the tag tree
 * model resolved for the left element's kind. collectTargets walks that model tree for tree nodes
 * tagged by the constraints and hands the matches to the plan node's cache for scoring. The static
 * helpers either run a propagator from a seed construct and read one value per buffered record, or
 * scan a construct's tags for their largest recorded cost under a threat.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JoinPair {

    /**
     * The type, plan and model are all taken from the left element; the right element does not
     * contribute to them.
     */
    private final Category type;
    private final Workspace plan;
    private final Element left;
    private final Element right;
    private final TreeNode5 model;
    /**
     * This is a HashSet, so adding an equal construct twice keeps one entry; getConstraints hands
     * out this same set rather than a copy.
     */
    private final Set<ModuleNode> constraints = new HashSet<ModuleNode>();

    static JoinPair of(Element l, Element r) {
        return new JoinPair(l, r);
    }

    public JoinPair(Element l, Element r) {
        this.type = l.getKind();
        this.plan = l.schematic;
        this.left = l;
        this.right = r;
        this.model = ResourceHub.resolveForKind(this.type);
    }

    @Override
    public String toString() {
        // labels[1] serves as a two-argument format that receives the left and right elements in
        // that order.
        return String.format(labels[1], this.left, this.right);
    }

    void addConstraint(ModuleNode construct) {
        // A construct without the model's tag is only logged; it is still added below.
        if (!construct.hasTag(this.model)) {
            DebugLog.logPair(labels[0], construct);
        }
        this.constraints.add(construct);
    }

    void removeConstraint(ModuleNode construct) {
        this.constraints.remove(construct);
    }

    void clearConstraints() {
        this.constraints.clear();
    }

    /**
     * Comparison is by reference, so an equal but distinct element object does not count as
     * involved.
     */
    boolean involves(Element mem) {
        return mem == this.left || mem == this.right;
    }

    /**
     * Returns null for an element outside the pair; when both sides are the same object, the left
     * check matches first and that same element is returned.
     */
    public Element getOther(Element mem) {
        if (mem == this.left) {
            return this.right;
        }
        if (mem == this.right) {
            return this.left;
        }
        return null;
    }

    public Set<ModuleNode> getConstraints() {
        return this.constraints;
    }

    /**
     * Matches go into a set first, so a tree node tagged by several constraints is scored only
     * once; scoring uses the factor computed by tn itself.
     */
    public Collection<Branch> collectTargets(PlanNode tn) {
        int flag = Element.fallbackFlag();
        HashSet<Branch> targets = new HashSet<Branch>();
        HashSet<TreeNode5> matches = new HashSet<TreeNode5>();
        for (ModuleNode construct : this.constraints) {
            this.collectMatching(matches, construct, this.model);
            if (flag != 0) break;
        }
        tn.getCache().collectScores(targets, tn.computeFactor(), matches);
        return targets;
    }

    /**
     * The search is depth-first from source. The node itself is added when the construct carries
     * its tag, and then its visible children are searched recursively; a null source ends that
     * branch.
     */
    private void collectMatching(Set<TreeNode5> targets, ModuleNode construct, TreeNode5 source) {
        int flag = Element.getFlag();
        if (source == null) {
            return;
        }
        if (construct.hasTag(source)) {
            targets.add(source);
        }
        for (TreeNode5 tn : source.getVisibleChildren()) {
            this.collectMatching(targets, construct, tn);
            if (flag == 0) break;
        }
    }

    /**
     * Both elements must be flagged on the construct; one of them alone is not enough.
     */
    public boolean isSatisfiedBy(ModuleNode construct) {
        return construct.hasFlag(this.left) && construct.hasFlag(this.right);
    }

    /**
     * Propagates from a seed built from the type and the construct, then copies the propagator's
     * value at each position of the plan's buffered record list, so results[i] belongs to the i-th
     * record.
     */
    private static double[] evaluateAll(Category type, ModuleNode seedConstruct, ThreatEntry threatType) {
        int flag = Element.getFlag();
        Workspace plan = seedConstruct.project;
        Propagator exprEvaluator = new Propagator(plan);
        exprEvaluator.propagate(new Seed(type, seedConstruct), threatType);
        List<Record> orderedList = plan.getBuffers().getItems();
        double[] results = new double[orderedList.size()];
        int i = 0;
        while (i < orderedList.size()) {
            if (flag == 0) {
                return results;
            }
            results[i] = exprEvaluator.valueAt(i);
            ++i;
            if (flag == 0) break;
        }
        return results;
    }

    public static double evaluate(Category type, ModuleNode seedConstruct, ThreatEntry threatType, Record quantity) {
        double[] results = JoinPair.evaluateAll(type, seedConstruct, threatType);
        // The quantity's index must be a position in the buffer list, or this line throws
        // ArrayIndexOutOfBoundsException; the whole array is evaluated even though only one value
        // is returned.
        return results[quantity.getIndex()];
    }

    /**
     * Slot values are integers scaled by 100: a largest slot of 250 returns 2.5. Tags with no
     * RouteCost for the threat count as 0, and max starts at 0, so the result is never negative.
     */
    public static double maxCostFor(ModuleNode construct, TreeNode5 source, ThreatEntry threatType, CatalogKey scoreSlot) {
        int flag = Element.getFlag();
        int max = 0;
        FileSet dataContext = source.getHandler();
        for (TreeNode5 tn : construct.getTagCopy()) {
            Map<?, ?> slotMap = dataContext.getCounts(tn);
            RouteCost expenseSlots = (RouteCost) slotMap.get(threatType);
            int slotValue = expenseSlots == null ? 0 : expenseSlots.getSlot(scoreSlot);
            max = Math.max(max, slotValue);
            if (flag == 0) break;
        }
        return (double)max / 100.0;
    }

    /**
     * Unlike maxCostFor, this takes the unscaled double cost; a construct with no tags, or with
     * tags that have no cost for the threat, returns 0.0.
     */
    public static double maxCost(ModuleNode construct, TreeNode5 source, ThreatEntry threatType) {
        int flag = Element.fallbackFlag();
        double max = 0.0;
        FileSet dataContext = source.getHandler();
        for (TreeNode5 tn : construct.getTagCopy()) {
            Map<?, ?> slotMap = dataContext.getCounts(tn);
            RouteCost expenseSlots = (RouteCost) slotMap.get(threatType);
            max = Math.max(max, expenseSlots == null ? 0.0 : expenseSlots.getCost());
            if (flag != 0) break;
        }
        return max;
    }

    /**
     * Filled once by the static initializer and shared by all instances; toString and
     * addConstraint read it by index.
     */
    private static final String[] labels;

    // Decodes the label table from the encoded blob
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int segmentLength = 21;
        int pos = -1;
        while (blobLength > 0) {
            pos++;
            // Each pass takes segmentLength chars after pos and XORs each char with 114 combined
            // with a mask chosen by the char's position mod 7. The char that follows the segment
            // gives the next segment's length.
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (114 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= blobLength) {
                break;
            }
            segmentLength = blob.charAt(pos);
        }
        labels = decoded;
    }
}
