/*
 * Plain holder for one record's cached rate, adjustment, fee and quantity, with no behavior of its
 * own.
 */
package app.tree;

public class CachedValues {
   public Measure rate;
   Adjustment line;
   Fee summary;
   Quantity value;
}
