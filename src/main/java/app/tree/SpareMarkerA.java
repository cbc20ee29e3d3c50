/*
 * Empty package-private class with only a no-argument constructor and no state.
 */
package app.tree;

class SpareMarkerA {
    SpareMarkerA() {}
}
