/*
 * Keeps a running maximum of item and valuation quantities, in a mode fixed at construction:
 * editable workspaces combine Quantity objects, others keep a double.
 */
package app.tree;

/**
 * Calculates the maximum of all values passed to it. This object can be
 * repeatedly reset to reuse.
 *
 */

public class NumberAccumulator implements Accumulator
{
 private final Workspace context;
 private int count;
 private Quantity value;
 private double sum=0.0;

 public NumberAccumulator(Workspace context)
 {
  this.context=context;
  // A null value selects the double path in every other method.
  if (context.isEditable()) value=Quantity.zero();
 }

 @Override
 public void reset()
 {
  sum=0.0;
  if (value!=null) value=Quantity.zero();
 }

 @Override
 public Object getValue()
 {
  if (value==null) return(Quantity.fromDouble(context,sum));
  return(value);
 }

 @Override
 public int getCount()
 {
  return(count);
 }

 @Override
 public void accumulate(Item item, Record t)
 {
  if (item==null) return;
  // count grows for each non-null input, and reset leaves it unchanged.
  count++;
  Quantity f=item.getQuantity(t);

  if (value==null)
  {
   // sum starts at 0.0, so inputs -3 and -5 leave it at 0.0.
   sum=Math.max(sum,f.getDoubleValue());
   return;
  }
  value=Quantity.max(context,value,f);
 }

 @Override
 public void accumulate(Valuation val, Record t)
 {
  if (val==null) return;
  count++;
  Quantity f=val.getQuantity(t);

  if (value==null)
  {
   sum=Math.max(sum,f.getDoubleValue());
   return;
  }
  value=Quantity.max(context,value,f);
 }
}
