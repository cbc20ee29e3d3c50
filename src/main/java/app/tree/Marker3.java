/*
 * An empty interface with no members, usable as a type marker.
 */
package app.tree;

public interface Marker3 {
}
