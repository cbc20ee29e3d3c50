/*
 * Rates the nodes of a tree by two separate routes. buildRoute first runs visitNode top-down: it
 * narrows an item list through each node's settings rule, records the node's cash flow in a shared
 * map and stores leaf ratings in a NodeValueIndex. It then runs resolveNode bottom-up, which gives
 * each branch the maximum of its children's ratings and reuses any rating already stored.
 * computeRoute is a separate recursive walk over Node that writes ratings into a ReportBuilder4
 * through computeBranch or computeLeaf. ScoreBase flags, read at each call, decide whether a
 * branch stops after its first child.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes ratings for tree nodes and records them in a score index or report builder.
 * Branch nodes combine the ratings of their children.
 */
public class RouteUtil {
    
    /**
     * The cash-flow map is shared by both passes, so visitNode must run first: resolveNode reads
     * the ratings and cash flows it leaves behind. Nodes without a settings rule are scored with
     * the starting value 0.5.
     */
    public static void buildRoute(NodeValueIndex scoreIndex, TreeItem2 root, ItemList items, CashFlow cf) {
        Map<TreeItem2, CashFlow> cashFlowMap = new HashMap<>();

        visitNode(scoreIndex, root, items, cf, 0.5, cashFlowMap);
        resolveNode(scoreIndex, root, cashFlowMap);
    }

    private static void visitNode(NodeValueIndex scoreIndex, TreeItem2 currentNode, ItemList filter, CashFlow cf, double inkMatchScore, Map<TreeItem2, CashFlow> cashFlowMap) {
        // Read once per call; when true a branch handles only its first child, and when false it
        // walks every child and is not rated itself.
        boolean notFlagged = ScoreBase.isNotFlagged();
        if (currentNode == null) {
            // The log uses the first two entries of the table built by the static initializer.
            DebugLog.logPair(messages[0], (Object) messages[1]);
            return;
        }

        // A node reporting isVisible() as true is skipped together with its whole subtree, and so
        // is a ClauseWrapper, which only resolveNode follows.
        if (currentNode.isVisible()) {
            return;
        }

        if (currentNode instanceof ClauseWrapper) {
            return; 
        }

        if (filter.isEmpty()) {
            return;
        }

        // Step 1: evaluate the settings rule on a copy of the filter
        SettingsNode settingsNode = currentNode.getSettings();
        double nodeScore = inkMatchScore;
        if (settingsNode != null) {
            // The rule narrows a copy, so siblings that share the caller's list see it unchanged;
            // the cash flow is then recomputed from the narrowed list and handed down to the
            // children.
            filter = new ItemList(filter);
            nodeScore = settingsNode.evaluate(scoreIndex.getRoot(), filter);

            cf = Fee.feeFor(filter);
            currentNode.accept(settingsNode.getSpec());
        }

        // Step 2: prune on a negative score
        if (nodeScore < 0) {
            return;
        }

        // Step 3: record the cash flow; prune if the filter is empty
        cashFlowMap.put(currentNode, cf);
        if (filter.isEmpty()) {
            return;
        }

        // Step 4: branch vs leaf
        if (currentNode.isBranch()) {
            // With notFlagged true the loop returns after the first child; a branch with no
            // children then falls through and is rated like a leaf.
            for (TreeItem2 visitNode : currentNode.getChildren()) {
                // children receive the incoming score, not this node's own
                visitNode(scoreIndex, visitNode, filter, cf, inkMatchScore, cashFlowMap);
                if (notFlagged) {
                    return;
                }
            }
            if (!notFlagged) {
                return;
            }
        }

        Rating rating;
        int cashFlowSize = currentNode.getSize(cf.getAmount() / 100);
        // An uncertified ADM node is halved, for example a score of 0.8 becomes 0.4, unless
        // notFlagged is set, in which case the full score is used.
        if (currentNode.getMode2() == ClauseKind.ADM && !currentNode.isCertified()) {
            rating = Rating.fromEntry(currentNode.getImportance2(), currentNode.getWeight(), nodeScore / 2f, cashFlowSize);
            if (notFlagged) {
                rating = Rating.fromEntry(currentNode.getImportance2(), currentNode.getWeight(), nodeScore, cashFlowSize);
            }
        } else {
            rating = Rating.fromEntry(currentNode.getImportance2(), currentNode.getWeight(), nodeScore, cashFlowSize);
        }
        // Decay is applied before the rating is stored, so resolveNode later finds the decayed
        // value.
        if (currentNode.getDecay() != null) {
            rating.applyDecay(currentNode.getDecay());
        }
        scoreIndex.put(currentNode, rating);
    }

    /**
     * Filled once by the static initializer below and read only by the null-node log in visitNode.
     */
    private static final String[] messages;

    static {
        // Decodes the message table: the first chunk is 20 chars long,
        // every later chunk is prefixed by its length
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 20;
        int position = -1;
        // Each pass takes chunkLength characters starting at position, XORs them with a key chosen
        // by index mod 7 and stores the result in the next slot; the character just after the
        // chunk sets the next chunk's length, and the position++ at the top of the loop steps past
        // it.
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 16;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 116;
                        break;
                    default:
                        key = 113;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (52 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        messages = decoded;
    }


    /**
     * Returns the rating stored for a node, or builds one from its children, following
     * ClauseWrapper targets and storing each result in the index.
     */
    private static Rating resolveNode(NodeValueIndex scoreIndex, TreeItem2 currentNode, Map<TreeItem2, CashFlow> cashFlowMap) {
        boolean flag = ScoreBase.getFlag();
        // Step 1: return the cached rating if present
        if (scoreIndex.get(currentNode) != null) {
            return scoreIndex.get(currentNode);
        }

        if (currentNode instanceof ClauseWrapper) {
            TreeItem2 ref = ((ClauseWrapper) currentNode).getTarget();
            if (ref == null) {
                return null;
            }
            return resolveNode(scoreIndex, ref, cashFlowMap);
        }

        currentNode.getSettings();
        Rating maxRating = null;

        // Step 2: branch vs leaf
        if (currentNode.isBranch()) {
            // When flag is false only the first child is resolved, so the branch's rating is that
            // child's rating.
            for (TreeItem2 child : currentNode.getChildren()) {
                Rating childRating = resolveNode(scoreIndex, child, cashFlowMap);
                maxRating = Rating.max(maxRating, childRating);
                if (!flag) {
                    break;
                }
            }
        } else {
            maxRating = scoreIndex.get(currentNode);
        }

        // Step 3: prune if nothing scored
        if (maxRating == null) {
            return null;
        }

        // Step 4: prune nodes of depth 3
        if (currentNode.getDepth() == 3) {
            return null;
        }

        CashFlow rOut = cashFlowMap.get(currentNode);
        if (rOut == null) {
            rOut = CashFlow.DEFAULT;
        }

        // Step 5: apply decay overlay if this node carries one
        if (currentNode.getDecay() != null) {
            // Decay is applied to the rating object taken from the children before it is stored
            // for this node.
            maxRating.applyDecay(currentNode.getDecay());
        }

        // Step 6: store the resolved aggregate
        scoreIndex.put(currentNode, maxRating);

        return maxRating;
    }


    /**
     * Entry point of the report walk; it returns null for nodes reporting isVisible() as true,
     * pinned nodes, depth-3 nodes and an empty filter, and otherwise dispatches on isReady().
     */
    public static Rating computeRoute(ReportBuilder4 reportBuilder, Node currentNode, ItemList filter, double inkMatchScore, RuleContext context) {
        // Guard 1: skip hidden and pinned nodes
        if (currentNode.isVisible()) {
            return null;
        } else if (currentNode.isPinned()) {
            return null; 
        }

        // Skip nodes of depth 3
        if (currentNode.getDepth() == 3) {
            return null;
        }

        // Guard 2: early exit — no items remaining after context filtering
        if (filter.isEmpty()) {
            return null;
        }

        // Guard 3: branch vs leaf
        if (currentNode.isReady()) {
            return computeBranch(reportBuilder, currentNode, filter, inkMatchScore, context);
        } else {
            return computeLeaf(reportBuilder, currentNode, filter, inkMatchScore, context);
        }
    }

    /**
     * Reached from computeRoute only when isReady() is false; a redirect or blocked node defers to
     * the builder, and otherwise the node is rated from the fee of the filter.
     */
    private static Rating computeLeaf(ReportBuilder4 reportBuilder, Node currentNode, ItemList filter, double inkMatchScore, RuleContext context) {
        boolean flag = ScoreBase.getFlag();
        // Step 1: if this leaf resolves to another node on the tree, compute that one instead
        TreeItem2 branch = currentNode.getBranch();
        if (branch != null) {
            return reportBuilder.resolve(branch);
        } else if (currentNode.isBlocked()) {
            return reportBuilder.getValue(currentNode.asBranchOrNull().getBody());
        }

        Rating maxRating = null;
        if (currentNode.isReady()) {
            for (Node child : currentNode.getChildren()) {
                Rating ratingIn = computeRoute(reportBuilder, child, filter, inkMatchScore, context);
                maxRating = Rating.max(maxRating, ratingIn);
                if (!flag) {
                    return maxRating;
                } 
            }
        } else {
            // Step 2: compute the leaf's own radius and size
            CashFlow radius = Fee.feeFor(filter);
            // The score is scaled by the fee amount over 700, for example 0.5 with an amount of
            // 350 becomes 0.25.
            inkMatchScore = inkMatchScore * (radius.getAmount()/700d);
            int size = currentNode.getSize(radius.getAmount() / 100);

            // Uncertified ADM nodes get half the scaled score and are recorded here, returning
            // early.
            if (currentNode.getMode() == ClauseKind.ADM && !currentNode.isCertified()) {
                maxRating = Rating.fromEntry(currentNode.getImportance(), currentNode.getWeight(), inkMatchScore / 2f, size);
                reportBuilder.recordValue(currentNode, maxRating);
                return maxRating;
            }
            maxRating = Rating.fromEntry(currentNode.getImportance(), currentNode.getWeight(), inkMatchScore, size);
        }

        // Step 3: store for quick fetching
        reportBuilder.recordValue(currentNode, maxRating);
        return maxRating;
    }
    

    /**
     * Rates a ready node: it narrows the filter by rule names, rescores it through the node's
     * renderer, then takes the maximum over the visible children, or rates the node directly when
     * it has none.
     */
    private static Rating computeBranch(ReportBuilder4 reportBuilder, Node currentNode, ItemList filter, double inkMatchScore, RuleContext context) {
        boolean notFlagged = ScoreBase.isNotFlagged();
        if (currentNode == null) {
            return null;
        }

        // Guard: early exit — no items remaining after context filtering
        if (filter.isEmpty()) {
            return null;
        }

        // if this node resolves to another node on the tree, compute that one instead
        TreeItem2 branch = currentNode.getBranch();
        if (branch != null) {
            return reportBuilder.resolve(branch);
        } else if (currentNode.isBlocked()) {
            return reportBuilder.getValue(currentNode.asBranchOrNull().getBody());
        }

        // Copy of the filter, narrowed by the rule check below
        ItemList next = new ItemList(filter);

        filtering:
        {
            if (currentNode instanceof ConfigNode) {
                // The loop iterates the caller's list while removing from the copy, so the list
                // being iterated is never changed.
                for (Item item : filter) {
                    ThreatEntry rule = item.getKey();
                    // Breaking out of the labelled block skips the rest of the rule check and the
                    // emptiness test, so next keeps every item.
                    if (notFlagged) {
                        break filtering;
                    }
                    if (rule == null) {
                        // Items without a rule are dropped
                        next.remove(item);
                    } else {
                        Rules reference = rule.getThreats();
                        // Items whose rule has a null or empty threat set are kept; the others
                        // stay only if the node's style shares a name with it.
                        if (reference != null && !reference.isEmpty()) {
                            Rules threatScan = currentNode.getStyle();

                            if (!threatScan.containsAnyName(reference)) {
                                next.remove(item);
                            }
                        }
                    }
                }
            }

            if (next.isEmpty()) {
                return null;
            }
        }

        Debug scoreNode = currentNode.getRenderer();
        double nodeScore = inkMatchScore;
        // A renderer score replaces the incoming score for pruning and for rating a childless
        // node, but the children still receive the incoming score.
        if (scoreNode != null) {
            double score = scoreNode.score(next, context);
            nodeScore = score;
        }

        // Guard 2: prune on a negative score
        if (nodeScore < 0) {
            return null;
        }

        // When the walk reaches the builder's current node, the narrowed filter is handed to the
        // builder and the walk ends with an unchecked exception that passes up through every
        // computeRoute frame above.
        if (currentNode.equals(reportBuilder.getCurrent())) {
            reportBuilder.setFilter(next);
            throw new RuntimeException();
        }

        Rating maxRating = null;
        List<Node> visibleChildren = currentNode.collectChildren(true, true, false, false);

        if (!visibleChildren.isEmpty()) {
            for (Node child : visibleChildren) {
                // children receive the incoming score, not this node's own
                Rating ratingIn = computeRoute(reportBuilder, child, next, inkMatchScore, context);
                maxRating = Rating.max(maxRating, ratingIn);
                // With notFlagged set the branch is rated from its first visible child alone and
                // is not recorded.
                if (notFlagged) {
                    return maxRating;
                }
            }
        } else {
            // Leaf node — compute own radius and size
            CashFlow radius = Fee.feeFor(next);
            int size = currentNode.getSize(radius.getAmount() / 100);

            // The score is multiplied by the fee amount, for example 0.5 times 200 gives 100, and
            // an uncertified ADM node gets 50.
            double ratingOut = nodeScore * radius.getAmount();
            if (currentNode.getMode() == ClauseKind.ADM && !currentNode.isCertified()) {
                maxRating = Rating.of(currentNode, ratingOut/2f, size);
            } else {
                maxRating = Rating.of(currentNode, ratingOut, size);
            }
        }

        // The rating recorded here can be null when every child returned null.
        reportBuilder.recordValue(currentNode, maxRating);
        return maxRating;
    }

}
