package app.tree;

// Marker type that selects the package-private Clause constructor.
class RuleAccessToken {
}
