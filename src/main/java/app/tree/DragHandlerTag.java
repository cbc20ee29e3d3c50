/*
 * Empty type marking DragHandler's package-visible constructor; GraphView passes null for it.
 */
package app.tree;

class DragHandlerTag {
}
