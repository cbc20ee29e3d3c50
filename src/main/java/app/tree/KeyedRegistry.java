/*
 * Looks up cached values by record, mapping a null record to Record.SENTINEL; a miss returns null.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class KeyedRegistry {
   private Map<Record, CachedValues> entries = new HashMap();

   public CachedValues find(Record k) {
      if (k == null) {
         k = Record.SENTINEL;
      }

      return (CachedValues)this.entries.get(k);
   }
}
