/*
 * Map keyed by four values, stored in a HashMap under QuadKey wrappers; put builds a fresh key per
 * entry and discards any value it replaces, while get refills one shared lookup key with set
 * instead of allocating.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class QuadKeyMap<K1, K2, K3, K4, V> {
   private final Map<QuadKey<K1, K2, K3, K4>, V> map = new HashMap<>();
   private final QuadKey<K1, K2, K3, K4> lookupKey = new QuadKey<>();

   public void put(K1 k1, K2 k2, K3 k3, K4 k4, V value) {
      QuadKey<K1, K2, K3, K4> key = new QuadKey<>(k1, k2, k3, k4);
      this.map.put(key, value);
   }

   public V get(K1 k1, K2 k2, K3 k3, K4 k4) {
      this.lookupKey.set(k1, k2, k3, k4);
      return this.map.get(this.lookupKey);
   }

   public int size() {
      return this.map.size();
   }
}
