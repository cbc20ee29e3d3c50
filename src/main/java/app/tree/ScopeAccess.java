package app.tree;

/** Marker for the constructor of Scope2 that its shared subclasses call. */
class ScopeAccess {
}
