/*
 * Empty type that serves as a parameter so PairKey has a second constructor signature.
 */
package app.tree;

class ConstructorMarker {
}
