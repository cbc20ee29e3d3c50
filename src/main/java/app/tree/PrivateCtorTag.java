package app.tree;

/**
 * Tag type for package-visible constructors that delegate to private ones.
 */
class PrivateCtorTag {}
