package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Ein veränderbarer Cache mit fünf Schlüsseln.
 */
public class MultiKeyCache<K1, K2, K3, K4, K5, V> {

    /** Der Puffer zur Speicherung der Werte */
    private final Map<KeyTuple5<K1, K2, K3, K4, K5>, V> entries;

    /** Ein wiederverwendeter Schlüssel für Abfragen. */
    private final KeyTuple5<K1, K2, K3, K4, K5> lookupKey;

    /**
     * Erzeugt einen neuen Cache.
     */
    public MultiKeyCache() {
        this.entries = new HashMap<>();
        this.lookupKey = new KeyTuple5<>();
    }

    /**
     * Speichert einen Wert.
     *
     * @param key1  Erster Suchschlüssel
     * @param key2  Zweiter Suchschlüssel
     * @param key3  Dritter Suchschlüssel
     * @param key4  Vierter Suchschlüssel
     * @param key5  Fünfter Suchschlüssel
     * @param value Erwünschter Wert
     */
    public void put(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5, V value) {
        KeyTuple5<K1, K2, K3, K4, K5> key = new KeyTuple5<>(key1, key2, key3, key4, key5);
        this.entries.put(key, value);
    }

    /**
     * Ruft einen Wert ab.
     * <p>Achtung:
     * Bei jedem Abruf wird der gecachte Schlüssel überschrieben.
     *
     * @param key1 Erster Suchschlüssel
     * @param key2 Zweiter Suchschlüssel
     * @param key3 Dritter Suchschlüssel
     * @param key4 Vierter Suchschlüssel
     * @param key5 Fünfter Suchschlüssel
     * @return Der Wert oder <code>null</code>
     */
    public V get(K1 key1, K2 key2, K3 key3, K4 key4, K5 key5) {
        this.lookupKey.set(key1, key2, key3, key4, key5);
        return this.entries.get(this.lookupKey);
    }

    public void clear() {
        this.entries.clear();
    }

}
