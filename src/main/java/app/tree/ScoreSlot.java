/*
 * Mutable holder of a measure, fee score and low and high quantities.
 */
package app.tree;

public class ScoreSlot {
    public Measure info;
    Fee score;
    Quantity low;
    Quantity high;
}
