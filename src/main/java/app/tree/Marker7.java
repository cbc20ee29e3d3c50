package app.tree;

/**
 * Marker type: a null of this type picks the SiteSetting constructor that starts without a value.
 */
final class Marker7 {
    private Marker7() {
    }
}
