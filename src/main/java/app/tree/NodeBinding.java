/*
 * Pairs a tree node with a plan node as two final fields without accessors.
 */
package app.tree;

public class NodeBinding {

    private final TreeNode5 node;
    private final PlanNode op;

    public NodeBinding(TreeNode5 node, PlanNode op) {
        this.node = node;
        this.op = op;
    }
}
