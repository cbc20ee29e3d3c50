/*
 * Empty class; ScoreContext passes a null of this type to ScoreHolder.
 */
package app.tree;

class ScoreMarkerA {
}
