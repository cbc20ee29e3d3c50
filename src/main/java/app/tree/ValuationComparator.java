package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ValuationComparator implements Comparator<Valuation> {
   private static final String[] KEYS;
   private final List<String> sortKeys;
   private final Workspace context;
   private final Record scope;

   static {
      String[] decoded = new String[6];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0002';
      int offset = -1;
      // two encoded blocks, each chunk XOR-decoded in place with its block's key
      outer:
      while (dataLength > 0) {
         int key = 21;
         offset++;
         String chunk = data.substring(offset, offset + chunkLength);
         boolean secondPass = false;
         while (true) {
            char[] chars = chunk.toCharArray();
            int pos = 0;
            boolean decodeNext = chars.length <= 1;
            while (true) {
               if (decodeNext) {
                  int mask;
                  switch (pos % 7) {
                     case 0:
                        mask = 52;
                        break;
                     case 1:
                        mask = 95;
                        break;
                     case 2:
                        mask = 52;
                        break;
                     case 3:
                        mask = 58;
                        break;
                     case 4:
                        mask = 53;
                        break;
                     case 5:
                        mask = 122;
                        break;
                     default:
                        mask = 1;
                        break;
                  }
                  chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                  pos++;
                  decodeNext = false;
                  continue;
               }

               if (chars.length <= pos) {
                  break;
               }

               decodeNext = true;
            }

            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
               chunkLength = data.charAt(offset);
               if (!secondPass) {
                  continue outer;
               }
            } else if (secondPass) {
               break outer;
            } else {
               data = "";
               dataLength = "".length();
               chunkLength = '\u0002';
               offset = -1;
            }

            key = 39;
            offset++;
            chunk = data.substring(offset, offset + chunkLength);
            secondPass = true;
         }
      }

      KEYS = decoded;
   }

   public ValuationComparator(Workspace context, Record scope, String sortKey) {
      super();
      this.context = context;
      this.scope = scope;
      this.sortKeys = new ArrayList<>();
      this.sortKeys.add(sortKey);
   }

   public ValuationComparator(Workspace context, Record scope, List<String> sortKeys) {
      super();
      this.context = context;
      this.scope = scope;
      this.sortKeys = sortKeys;
   }

   @Override
   public int compare(Valuation first, Valuation second) {
      int[] guard = AccessManager.getFlags();
      Iterator iterator = this.sortKeys.iterator();

      String sortKey;
      int result;
      do {
         if (!iterator.hasNext()) {
            result = 0;
            return result;
         }

         sortKey = (String)iterator.next();
         result = this.compareByKey(first, second, sortKey);
         if (guard != null) {
            return result;
         }
      } while(result == 0);

      return result;
   }

   private int compareByKey(Valuation first, Valuation second, String sortKey) {
      if ("".equalsIgnoreCase(sortKey)) {
         return first.getProduct().getName().compareTo(second.getProduct().getName());
      } else if (KEYS[4].equalsIgnoreCase(sortKey)) {
         return first.getProduct().getParent().getName().compareTo(second.getProduct().getParent().getName());
      } else if (KEYS[5].equalsIgnoreCase(sortKey)) {
         return first.getProduct().getOwner().getTitle().compareTo(second.getProduct().getOwner().getTitle());
      } else if ("".equalsIgnoreCase(sortKey)) {
         return first.getUnderlying().getName().compareTo(second.getUnderlying().getName());
      } else if ("".equalsIgnoreCase(sortKey)) {
         return first.getCurve().getFirstAlias().compareTo(second.getCurve().getFirstAlias());
      } else if ("".equalsIgnoreCase(sortKey)) {
         return this.comparePresentValue(first, second);
      } else if (KEYS[1].equalsIgnoreCase(sortKey)) {
         return this.compareScenarioValue(first, second);
      } else if ("".equalsIgnoreCase(sortKey)) {
         return this.compareFactor(first, second);
      } else if (KEYS[2].equalsIgnoreCase(sortKey)) {
         return this.compareBaseFactor(first, second);
      } else if ("".equalsIgnoreCase(sortKey)) {
         return this.compareAlternateValue(first, second);
      } else if (KEYS[3].equalsIgnoreCase(sortKey)) {
         return this.compareBaseAlternateValue(first, second);
      } else if ("".equalsIgnoreCase(sortKey)) {
         return first.getSchedule().getTitle().compareTo(second.getSchedule().getTitle());
      } else {
         return KEYS[0].equalsIgnoreCase(sortKey) ? first.getSchedule().getRoot().getTitle().compareTo(second.getSchedule().getRoot().getTitle()) : 0;
      }
   }

   private int comparePresentValue(Valuation first, Valuation second) {
      return this.context.isEditable() ? compareInts(first.getPresentValueFor(this.scope).getRank(), second.getPresentValueFor(this.scope).getRank()) : compareDoubles(first.getPresentValueFor(this.scope).getDoubleValue(), second.getPresentValueFor(this.scope).getDoubleValue());
   }

   private int compareScenarioValue(Valuation first, Valuation second) {
      return this.context.isEditable() ? compareInts(first.getPresentValueFor(Record.SENTINEL).getRank(), second.getPresentValueFor(Record.SENTINEL).getRank()) : compareDoubles(first.getPresentValueFor(Record.SENTINEL).getDoubleValue(), second.getPresentValueFor(Record.SENTINEL).getDoubleValue());
   }

   private int compareFactor(Valuation first, Valuation second) {
      return compareDoubles(first.getFactorFor(this.scope).value(), second.getFactorFor(this.scope).value());
   }

   private int compareBaseFactor(Valuation first, Valuation second) {
      return compareDoubles(first.getFactorFor(Record.SENTINEL).value(), second.getFactorFor(Record.SENTINEL).value());
   }

   private int compareAlternateValue(Valuation first, Valuation second) {
      return this.context.isEditable() ? compareInts(first.getCashFlowFor(this.scope).getAmount(), second.getCashFlowFor(this.scope).getAmount()) : compareDoubles(first.getAlternateValueFor(this.scope).getDoubleValue(), second.getAlternateValueFor(this.scope).getDoubleValue());
   }

   private int compareBaseAlternateValue(Valuation first, Valuation second) {
      return this.context.isEditable() ? compareInts(first.getCashFlowFor(Record.SENTINEL).getAmount(), second.getCashFlowFor(Record.SENTINEL).getAmount()) : compareDoubles(first.getAlternateValueFor(Record.SENTINEL).getDoubleValue(), second.getAlternateValueFor(Record.SENTINEL).getDoubleValue());
   }

   private static int compareInts(int first, int second) {
      return second - first;
   }

   private static int compareDoubles(double first, double second) {
      return Double.compare(second, first);
   }
}
