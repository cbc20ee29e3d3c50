package app.tree;

/** The layouts that a layered graph panel offers on its tool dialog's buttons. */
enum ToolKind {
    /**
     * The names are shown as button text (see ToolButton), so renaming one changes its button.
     */
    LAYERS, VERT, CIRCLE
}
