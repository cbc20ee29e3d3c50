package app.tree;

import java.util.Objects;

/**
 * Ein Schlüssel mit vier Werten (K1, K2, K3, K4). Der {@link #hashCode} wird zwischengespeichert.
 */
class QuadKey<K1, K2, K3, K4> {

    private K1 key1;
    private K2 key2;
    private K3 key3;
    private K4 key4;

    /** Der Hash des Schlüssels */
    private int hash = 0;

    /**
     * Erzeugt einen neuen Schlüssel.
     */
    public QuadKey() {
    }

    /**
     * Erzeugt einen neuen Schlüssel mit vier Werten.
     *
     * @param key1 Schlüssel der ersten Tiefe
     * @param key2 Schlüssel der zweiten Tiefe
     * @param key3 Schlüssel der dritten Tiefe
     * @param key4 Schlüssel der vierten Tiefe
     */
    QuadKey(K1 key1, K2 key2, K3 key3, K4 key4) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.hash = 0;
    }

    /**
     * Setzt den Schlüssel mit neuen Objekten.
     *
     * @param key1 Schlüssel der ersten Tiefe
     * @param key2 Schlüssel der zweiten Tiefe
     * @param key3 Schlüssel der dritten Tiefe
     * @param key4 Schlüssel der vierten Tiefe
     */
    void set(K1 key1, K2 key2, K3 key3, K4 key4) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.hash = 0;
    }

    /**
     * Prüft zwei Schlüssel auf Gleichheit.
     *
     * @param o Vergleichsobjekt
     * @return ob die Schlüssel gleich sind
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }
        @SuppressWarnings("unchecked")
        QuadKey<K1, K2, K3, K4> other = (QuadKey<K1, K2, K3, K4>) o;
        if (!Objects.equals(key1, other.key1)) {
            return false;
        }
        if (!Objects.equals(key2, other.key2)) {
            return false;
        }
        if (!Objects.equals(key3, other.key3)) {
            return false;
        }
        return Objects.equals(key4, other.key4);
    }

    /**
     * Der Hashwert wird zwischengespeichert, bis der Schlüssel neu gesetzt wird.
     */
    @Override
    public int hashCode() {
        if (this.hash == 0) {
            if (this.key1 != null) {
                this.hash ^= this.key1.hashCode();
            }
            if (this.key2 != null) {
                this.hash ^= this.key2.hashCode();
            }
            if (this.key3 != null) {
                this.hash ^= this.key3.hashCode();
            }
            if (this.key4 != null) {
                this.hash ^= this.key4.hashCode();
            }
        }
        return hash;
    }

}
