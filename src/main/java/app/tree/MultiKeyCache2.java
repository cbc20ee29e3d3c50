/*
 * Maps six keys to a value through KeyTuple6. put stores a new tuple for each entry, while get
 * fills one reused tuple, so a lookup creates no new key.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class MultiKeyCache2<K1, K2, K3, K4, K5, K6, V> {
	private final Map<KeyTuple6<K1, K2, K3, K4, K5, K6>, V> map = new HashMap<KeyTuple6<K1, K2, K3, K4, K5, K6>, V>();
	/**
	 * Used only for lookups and changed on every get, so it is never stored in the map.
	 */
	private final KeyTuple6<K1, K2, K3, K4, K5, K6> inputKeys = new KeyTuple6<K1, K2, K3, K4, K5, K6>();

	public void put(K1 k1, K2 k2, K3 k3, K4 k4, K5 k5, K6 k6, V value) {
		// A new tuple per entry keeps stored keys from being changed by later get calls.
		KeyTuple6<K1, K2, K3, K4, K5, K6> keyTuple = new KeyTuple6<K1, K2, K3, K4, K5, K6>(k1, k2, k3, k4, k5, k6);
		map.put(keyTuple, value);
	}
	
	public V get(K1 k1, K2 k2, K3 k3, K4 k4, K5 k5, K6 k6) {
		inputKeys.set(k1, k2, k3, k4, k5, k6);
		return map.get(inputKeys);
	}
	
	public void clear() {
		this.map.clear();
	}
}
