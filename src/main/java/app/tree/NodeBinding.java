package app.tree;

public class NodeBinding {

    private final TagNode node;
    private final PlanNode op;

    public NodeBinding(TagNode node, PlanNode op) {
        this.node = node;
        this.op = op;
    }
}
