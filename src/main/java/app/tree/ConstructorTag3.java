/*
 * An empty marker type whose instance selects TreeIterator's package-private constructor.
 */
package app.tree;

class ConstructorTag3 {
    ConstructorTag3() {
    }
}
