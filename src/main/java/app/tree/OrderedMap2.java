/*
 * Keeps string keys and their values in two parallel lists at matching indexes, so iteration
 * follows the order in which keys were first added. Every lookup is a linear indexOf scan.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderedMap2 {

   private final List<String> keys = new ArrayList<String>();
   private final List<Object> values = new ArrayList<Object>();

   /**
    * Overwriting an existing key keeps its position; only new keys are appended.
    */
   public void put(String key, Object value) {
      int index = keys.indexOf(key);
      if (index < 0) {
         keys.add(key);
         values.add(value);
      }
      else {
         values.set(index, value);
      }
   }

   public int size() {
      return keys.size();
   }

   public Collection<String> keys() {
      return keys;
   }

   /**
    * A missing key gives index -1, which makes values.get throw; the catch turns that into null,
    * so a stored null and an absent key look the same.
    */
   public Object get(String key) {
      try {
         int index = keys.indexOf(key);
         return values.get(index);
      }
      catch (Exception ex) {
         return null;
      }
   }

   static List<String> getKeyList(OrderedMap2 map) { return map.keys; }
}
