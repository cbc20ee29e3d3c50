package app.tree;

// Marker type for the package-level constructor of RowSelectionHandler2.
class HandlerAccessToken {
}
