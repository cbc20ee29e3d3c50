package app.tree;

public class NodeBinding {

    private final TagNode node;
    private final Node op;

    public NodeBinding(TagNode node, Node op) {
        this.node = node;
        this.op = op;
    }
}
