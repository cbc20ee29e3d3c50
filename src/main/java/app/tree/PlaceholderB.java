/*
 * Declares an empty class that SelectionSyncListener takes as an unused constructor argument.
 */
package app.tree;

class PlaceholderB
{}
