/*
 * Empty type with no members or behaviour of its own.
 */
package app.tree;

class TreeTag {
}
