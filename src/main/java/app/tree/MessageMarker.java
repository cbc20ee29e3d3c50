package app.tree;

// Marker type for the package-level constructor of MessageCollector.
class MessageMarker {
}
