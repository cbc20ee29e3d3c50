/*
 * Empty marker type; shown callers pass null for it to package constructors.
 */
package app.tree;

class AccessMarker2 {
}
