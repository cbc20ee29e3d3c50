package app.tree;

import java.util.Locale;

/** How long a client waits for an answer: read from a client's settings by name. */
public enum Timeout {
    NONE, SHORT, MEDIUM, LONG;

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static Timeout parse(String name) {
        // Surrounding spaces are ignored, and Locale.ROOT keeps the upper-casing the same under
        // any default locale.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
