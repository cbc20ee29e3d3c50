package app.tree;

import java.util.Locale;

/** How a client compresses what it sends: read from a client's settings by name. */
public enum Compression {
    NONE, GZIP, DEFLATE, BROTLI;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static Compression parse(String name) {
        // Trimmed and upper-cased in Locale.ROOT, so " gzip " reads as GZIP whatever the default
        // locale is. A null name throws NullPointerException.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
