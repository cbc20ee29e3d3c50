package app.tree;

/**
 * Combines the cash flows of all values passed to it into a single cash flow.
 *
 * In a non-editable context, only the base amounts are summed as a double,
 * and the sum is returned as a Quantity. This object can be repeatedly reset
 * to reuse.
 *
 */

public class ObjectAccumulator implements Accumulator
{
 private final Workspace context;
 private int count;
 private CashFlow value;
 private double sum=0.0;

 public ObjectAccumulator(Workspace context)
 {
  this.context=context;
  if (context.isEditable()) value=Fee.EMPTY;
 }

 @Override
 public void reset()
 {
  sum=0.0;
  if (value!=null) value=Fee.EMPTY;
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
  count++;

  if (value==null)
  {
   Quantity b=item.getQuantity(t);
   sum+=b.getDoubleValue();
   return;
  }
  CashFlow cf=item.getBrushFor(t);
  value=Fee.combine(value,cf);
 }

 @Override
 public void accumulate(Valuation val, Record t)
 {
  if (val==null) return;
  count++;

  if (value==null)
  {
   Quantity q=val.getBaseAmount(t);
   sum+=q.getDoubleValue();
   return;
  }
  final CashFlow cf=val.getCashFlow(t);
  value=Fee.combine(value,cf);
 }
}
