package app.tree;

// Marker interface.
interface Token {}
