package app.tree;

/**
 * Defines an object that returns a value after accumulating a series of values
 * passed to it.
 *
 */

public interface Accumulator
{
 public void reset();

 public void accumulate(Item item, Record t);

 public void accumulate(Valuation val, Record t);

 /**
  * @return the accumulated value.
  */

 public Object getValue();

 public int getCount();
}
