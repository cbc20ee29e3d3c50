package app.tree;

public class CachedValues {
   public Measure rate;
   Adjustment line;
   IndexedNumber summary;
   Quantity value;
}
