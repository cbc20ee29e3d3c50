/*
 * Builds a score model for a catalog over every record in the workspace's buffers. buildScores
 * registers the catalog as a source, checks an option, then folds a recursive accumulate result
 * from each accepted item into one list estimate. accumulate walks the node tree: leaves get
 * per-record row scores, and inner nodes get an estimate chosen by depth, filled from their
 * children. Those children reach back into accumulate, so all nodes share the same ChartErrors
 * filter and the same weight.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

public class ScoreBuilder
{
    public static Interpolator buildScores(Catalog table, ChartErrors eval)
    {
        Workspace project = eval.getWorkspace();
        List<Record> candidateElements = project.getBuffers().getAllItems();

        Catalog catalog = project.addSource(table);
        // Without this option on the registered catalog, no model is built and callers get null.
        if (!project.getTreeHolder().hasOption(catalog, strings[3])) {
            return null;
        }

        // Sized to the record count taken before the catalog was added, with a fixed priority of
        // 10.0.
        Interpolator model = new ListEstimate(candidateElements.size(), 10.0);

        CachingRule resolved = project.getRenderedSource(catalog, eval.getNodeGroup());
        eval.record(resolved);

        for (Node element: catalog.getItems()) {
            if (!eval.accepts(element)) continue;

            // Top-level items start at weight 0.5, and accumulateChildren and fillSlots pass it on
            // unchanged.
            Interpolator rule = accumulate(element, eval, 0.5);
            if (rule == null) continue;
            model.copyFrom(rule);
        }

        return model;
    }

    static Interpolator accumulate(Node element, ChartErrors eval, double weight)
    {
        if (!eval.accepts(element)) return null;

        ConfigStore root = eval.getWorkspace().getTreeHolder();
        // A node goes on if the tree holder supports it or it can enter the current node group;
        // otherwise it is logged and gets a non-null NullInterpolator, so callers still fold it
        // in.
        if (root.isSupported(element)) {
            ;
        } else if (element.canEnter(eval.getNodeGroup())) {
            ;
        } else {
            DebugLog.logPair(strings[2], element.getText());
            return new NullInterpolator();
        }

        double percentage = element.scale(weight, eval);
        // A negative scale drops the node: null is returned, and every caller skips it.
        if (percentage < 0) return null;

        List<Node> children = element.collectChildren(true, true, false, false);
        // Passes true, true, false, false to collectChildren to decide leaf versus inner node, but
        // the inner-node paths iterate getChildren() instead.
        if (children.isEmpty()) {
            RowScores row = scoreElement(element, eval);
            return row;
        } else {
            int level = element.getDepth();
            Interpolator prop = scoreByKind(element, eval, weight, level);
            return prop;
        }
    }

    /**
     * Builds one row per record. For scores 0.4, -2, -0.3 and 1.5, slot 0 gets 0.4, slot 1 is left
     * unset, slot 2 gets 0.0, and slot 3 keeps 1.5 after a log line.
     */
    private static RowScores scoreElement(Node element, ChartErrors eval)
    {
        Workspace project = eval.getWorkspace();

        List<Record> arr = project.getBuffers().getAllItems();
        double priority = element.getImportance().rank();
        RowScores row = new RowScores(arr.size(), priority);

        int max = project.getPreferencesEditor().getMode();
        for (int i = 0; i < arr.size(); i++) {
            double score = eval.scoreOf(element, arr.get(i));
            // -2 marks an element without a score for this record
            if (score == -2) {
                continue;
            } else if (assertValue(score)) {
                ;
            } else {
                score = 0.0;
            }
            // Marking happens once per record that has a score, and not for records skipped with
            // -2.
            eval.mark(element);
            // A preferences mode of 0 files each score under the element's own clause kind; any
            // other mode files all scores as RISK.
            if (max == 0) {
                row.apply(element.getMode(), i, score);
            } else {
                row.apply(ClauseKind.RISK, i, score);
            }
        }

        return row;
    }

    /**
     * Values above 1.0 are only logged and still accepted; only negative values return false, and
     * the caller then turns them into 0.0.
     */
    private static boolean assertValue(double value)
    {
        if (value > 1.0) {
            DebugLog.logf(strings[0], value);
        }
        if (value < 0.0) {
            return false;
        } else {
            return true;
        }
    }

    private static Interpolator scoreByKind(Node element, ChartErrors eval, double weight, int level){
        Workspace project = eval.getWorkspace();
        ToolbarModel registry = project.getBuffers();
        List<Record> all = registry.getAllItems();
        double priority = element.getImportance().rank();
        Interpolator eval2;

        // Checks run in this order: depth 0, then any depth the evaluator supports, then depth 2.
        // So a depth 2 that the evaluator supports gets a LevelEstimate, not a BranchEstimate.
        if (level == 0) {
            eval2 = new ListEstimate(all.size(), priority);

            accumulateChildren(element, eval2, eval, weight);
            return eval2;
        }
        if (eval.supportsLevel(level)) {
            eval2 = new LevelEstimate(project, priority);

            accumulateChildren(element, eval2, eval, weight);
            return eval2;
        }
        if (level == 2) {
            BranchEstimate branch;
            eval2 = branch = new BranchEstimate(project, priority);

            fillSlots(element, branch, eval, weight);
            return eval2;
        }
        // Any other depth is logged and gets an empty list estimate, with no children folded in.
        DebugLog.logPair(strings[1], element.getKey());
        eval2 = new ListEstimate(all.size(), priority);
        return eval2;
    }

    private static void fillSlots(Node element, BranchEstimate eval, ChartErrors eval2, double weight)
    {
        Workspace project = eval2.getWorkspace();
        List<Record> elements = project.getBuffers().getAllItems();

        List<Node> children;
        // Slot i holds the child that record i resolves to under this element; the slots are
        // compared by equals below.
        TreeNode2[] nodes = new TreeNode2[elements.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = eval2.resolveChild(element, elements.get(i));
        }
        children = element.getChildren();
        for (Node child: children) {
            if (!eval2.accepts(child)) continue;

            // Children that no record resolves to are skipped before their subtree is accumulated.
            boolean existent = containsElement(nodes, child);
            if (!existent) continue;
            // Accumulated once per child, then shared by every matching slot: if three records
            // resolve to A, B, A, then A's result fills slots 0 and 2. A null result is passed on
            // to setBranch as it is.
            Interpolator eval3 = accumulate(child, eval2, weight);
            for (int i = 0; i < nodes.length; i++) {
                boolean exists = child.equals(nodes[i]);
                if (exists) {
                    eval.setBranch(eval3, i);
                }
            }
        }
    }

    /**
     * Linear scan with equals, called on the element so that null slots just fail the comparison.
     */
    private static boolean containsElement(TreeNode2[] nodes, TreeNode2 element)
    {
        boolean found = false;
        for (int i = 0; i < nodes.length; i++) {
            if (element.equals(nodes[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static void accumulateChildren(Node parent, Interpolator result, ChartErrors eval, double weight)
    {
        for (Node child: parent.getChildren()) {
            // Dirty or rejected children add nothing; a null result from accumulate is also
            // skipped.
            if (child.isDirty()) continue;
            if (!eval.accepts(child)) continue;
            Interpolator eval2 = accumulate(child, eval, weight);
            if (eval2 != null) {
                result.copyFrom(eval2);
            }
        }
    }

    /**
     * Filled at class load; slots 0 to 3 hold the log formats and the option name used above.
     */
    private static final String[] strings;

    static {
        // decode the packed string table: two blocks, each with its own key
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 22;
        int index = -1;
        int key = 6;
        boolean lastBlock = false;
        while (packedLength > 0) {
            // Chunks start after index is incremented; after the first chunk, that step skips the
            // length character read at the end of the previous one.
            String chunk = packed.substring(++index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the next character sets the following chunk's length; once a block
            // runs out, the second block starts with its own key and first length, and after that
            // the loop ends.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 42;
            index = -1;
            key = 85;
            lastBlock = true;
        }
        strings = decoded;
    }
}
