package app.tree;

/**
 * A graph panel that lays its boxes out in one of the layouts of ToolKind; its tool dialog switches the layout
 * with its tool buttons and its vertical tool. A switch lays the graph out anew.
 */
abstract class LayeredPanel extends BaseGraphPanel {
    private ToolKind layout = ToolKind.LAYERS;

    ToolKind getLayoutKind() {
        return layout;
    }

    void setLayoutKind(ToolKind kind) {
        layout = kind;
        // Lays the graph out again on every call, even when the kind is the one already set.
        relayout();
    }
}
