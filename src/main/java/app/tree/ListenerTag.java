/*
 * Empty marker type; SelectionSyncListener4's two-argument constructor accepts one and ignores it.
 */
package app.tree;

class ListenerTag {
}
