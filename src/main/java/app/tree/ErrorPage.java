package app.tree;

import java.util.Locale;

/** Which page a client shows on an error: read from a client's settings by name. */
public enum ErrorPage {
    DEFAULT, CUSTOM, NONE;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static ErrorPage parse(String name) {
        // Blanks around the name are trimmed, and Locale.ROOT keeps upper-casing independent of
        // the default locale; a null name throws NullPointerException.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
