/*
 * Holds three per-profile tallies counted while building scope links.
 */
package app.tree;

class EdgeCounts {
   int privateProfileHash;
   int passThroughCount;
   int indexConflict;

   EdgeCounts() {
   }
}
