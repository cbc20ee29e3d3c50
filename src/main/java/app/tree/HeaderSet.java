package app.tree;

import java.util.Locale;

/** Which security headers a resource sends: read from a site's settings by name, from project files by code. */
public enum HeaderSet {
    /**
     * fromCode reads the ordinal, so reordering or inserting constants changes what saved codes
     * mean.
     */
    NONE, BASIC, SECURE, STRICT;

    /** The value of the given code, null for a code that names none. */
    public static HeaderSet fromCode(int code) {
        // 2 gives SECURE; -1 or 4 gives null.
        return code >= 0 && code < values().length ? values()[code] : null;
    }

    /** The value of a code written as text, null for no code or one that names none. */
    public static HeaderSet fromCode(String code) {
        try {
            return code == null ? null : fromCode(Integer.parseInt(code.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The value of the given name, in any case; an unknown name throws IllegalArgumentException. */
    public static HeaderSet parse(String name) {
        // Locale.ROOT keeps the case mapping apart from the default locale, as with the Turkish
        // dotless i.
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
