/*
 * Declares an empty package-private class whose only member is a no-argument constructor.
 */
package app.tree;

class PlaceholderHolder2 {

    PlaceholderHolder2() {
    }

}
