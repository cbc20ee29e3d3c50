package app.tree;

/**
 * Marker type: a null of this type picks the ConfigEntry constructor that starts without a value.
 */
final class Marker7 {
    /**
     * Private, so the type is only ever used through a null.
     */
    private Marker7() {
    }
}
