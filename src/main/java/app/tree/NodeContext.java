package app.tree;

class NodeContext {
    private final Access model;
    private final Annotations node;
    private final NodeGroup context;
    private final int childCount;

    NodeContext(Access model, Annotations node, NodeGroup context) {
        this.model = model;
        this.node = node;
        this.context = context;
        this.childCount = node.count();
    }

    static NodeGroup getContext(NodeContext ctx) {
        return ctx.context;
    }

    static Access getModel(NodeContext ctx) {
        return ctx.model;
    }

    static Annotations getNode(NodeContext ctx) {
        return ctx.node;
    }

    static int getChildCount(NodeContext ctx) {
        return ctx.childCount;
    }
}
