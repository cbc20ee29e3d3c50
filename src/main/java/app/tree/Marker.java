package app.tree;

class Marker {

    /** Notes in the debug log, under the tag, that the catalogue is marked by what the text describes. */
    static void mark(Catalog section, String tag, String text) {
        DebugLog.logTagged(section + " " + text, tag);
    }

    /** Drops the markers that the array holds. */
    static void clear(Marker[] markers) {
        java.util.Arrays.fill(markers, null);
    }
}
