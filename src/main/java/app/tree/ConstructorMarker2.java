/*
 * Empty marker type; its shown use selects ItemStatKey's empty constructor.
 */
package app.tree;

class ConstructorMarker2 {
}
