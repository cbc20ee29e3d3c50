package app.tree;

import java.util.Locale;

/** How a client's request limit is enforced: read from a client's settings by name. */
public enum Limit {
    NONE, SOFT, HARD;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static Limit parse(String name) {
        // Trimmed and upper-cased, so " soft " reads as SOFT; a null name throws
        // NullPointerException.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
