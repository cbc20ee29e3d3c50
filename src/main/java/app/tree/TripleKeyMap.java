/*
 * Map keyed by three values, stored in a HashMap under TripleKey wrappers. put wraps each triple
 * in a new key and returns the value it replaced, or null; get and remove refill one shared lookup
 * key with set, which is never stored, so lookups allocate nothing.
 */
package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TripleKeyMap<K1, K2, K3, V> {
   private final Map<TripleKey<K1, K2, K3>, V> map = new HashMap<>();
   private final TripleKey<K1, K2, K3> lookupKey = new TripleKey<>();

   public V put(K1 k1, K2 k2, K3 k3, V value) {
      TripleKey<K1, K2, K3> key = new TripleKey<>(k1, k2, k3);
      return this.map.put(key, value);
   }

   public V get(K1 k1, K2 k2, K3 k3) {
      this.lookupKey.set(k1, k2, k3);
      return this.map.get(this.lookupKey);
   }

   public V remove(K1 k1, K2 k2, K3 k3) {
      this.lookupKey.set(k1, k2, k3);
      return this.map.remove(this.lookupKey);
   }

   public Collection<V> values() {
      return this.map.values();
   }

   public void clear() {
      this.map.clear();
   }
}
