/*
 * Empty type that serves as the marker parameter type of EditChangeListener's package constructor.
 */
package app.tree;

class AccessTag {
}
