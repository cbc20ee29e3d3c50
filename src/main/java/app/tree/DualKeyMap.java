/*
 * Map keyed by two values at once, stored in a HashMap under PairKey wrappers. put wraps each pair
 * in a new key, while get and remove refill one shared lookup key with set, which is never stored,
 * so lookups allocate nothing.
 */
package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DualKeyMap<K1, K2, V> {
   private final Map<PairKey<K1, K2>, V> map = new HashMap<>();
   /**
    * Passing null picks PairKey's marker constructor, so this key holds null parts and hash 0
    * until set fills it.
    */
   private final PairKey<K1, K2> lookupKey = new PairKey<>(null);

   public void put(K1 k1, K2 k2, V value) {
      PairKey<K1, K2> key = new PairKey<>(k1, k2);
      this.map.put(key, value);
   }

   public V get(K1 k1, K2 k2) {
      this.lookupKey.set(k1, k2);
      return this.map.get(this.lookupKey);
   }

   public V remove(K1 k1, K2 k2) {
      this.lookupKey.set(k1, k2);
      return this.map.remove(this.lookupKey);
   }

   public Collection<V> values() {
      return this.map.values();
   }

   public void clear() {
      this.map.clear();
   }

   public int size() {
      return this.map.size();
   }

   public boolean isEmpty() {
      return this.map.isEmpty();
   }
}
