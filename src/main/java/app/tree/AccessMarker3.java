/*
 * Empty package-private type passed to TreeNode3's package-level constructor.
 */
package app.tree;

class AccessMarker3 {
}
