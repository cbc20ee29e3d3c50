package app.tree;

// Marker type that selects the package-private constructors of DualAccumulator and WeightedPair.
class ObjectAccessToken {
}
