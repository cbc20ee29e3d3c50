package app.tree;

class Marker {

    /** Notes in the debug log, under the tag, that the catalogue is marked by what the text describes. */
    static void mark(Catalog section, String tag, String text) {
        DebugLog.logTagged(section + " " + text, tag);
    }
}
