package app.tree;

// Marker type for the package-level constructor of SelectionListener3.
class AccessMarker4 {
}
