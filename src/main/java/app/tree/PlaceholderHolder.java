/*
 * Declares an empty package-private class with no members.
 */
package app.tree;

class PlaceholderHolder {

}
