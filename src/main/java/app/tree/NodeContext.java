/*
 * Bundles a cell value, a tree item and its group, and takes the item's count() once at
 * construction, so getChildCount keeps that number even if the item later changes; fields are read
 * only through the static accessors.
 */
package app.tree;

class NodeContext {
    private final CellValue model;
    private final TreeItem2 node;
    private final NodeGroup context;
    private final int childCount;

    NodeContext(CellValue model, TreeItem2 node, NodeGroup context) {
        this.model = model;
        this.node = node;
        this.context = context;
        this.childCount = node.count();
    }

    static NodeGroup getContext(NodeContext ctx) {
        return ctx.context;
    }

    static CellValue getModel(NodeContext ctx) {
        return ctx.model;
    }

    static TreeItem2 getNode(NodeContext ctx) {
        return ctx.node;
    }

    static int getChildCount(NodeContext ctx) {
        return ctx.childCount;
    }
}
