package app.tree;

import java.util.Locale;

/** How a client answers with a redirect: read from a client's settings by name. */
public enum Redirect {
    NONE, TEMPORARY, PERMANENT;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static Redirect parse(String name) {
        // Settings may spell the names in any case, because they are upper-cased before lookup.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
