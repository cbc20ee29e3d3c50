package app.tree;

import java.util.Locale;

/** What a client does with the requests it filters: read from a client's settings by name. */
public enum Filter {
    NONE, ALLOW, DENY;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static Filter parse(String name) {
        // Surrounding spaces are dropped, so " deny " gives DENY; a null name throws.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
