package app.tree;

import java.util.Locale;

/** The security mode of operation of a group: its code is written to project files and read back. */
public enum SecurityLevel {
    /**
     * Codes are the lower-case names, so renaming a value changes what project files hold and read
     * back.
     */
    DEDICATED, SYSTEM_HIGH, COMPARTMENTED, MULTILEVEL;

    public String getCode() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getLabel() {
        // Underscores become spaces before capitalizing: SYSTEM_HIGH is labelled from "system
        // high".
        return TextUtil.capitalize(getCode().replace('_', ' '));
    }

    /** The level of a code or name, in any case; null for a text that names none. */
    public static SecurityLevel parse(String text) {
        if (text == null) {
            return null;
        }
        // Spaces and hyphens count as underscores: "system high", "System-High" and "system_high"
        // all give SYSTEM_HIGH.
        String code = text.trim().replace(' ', '_').replace('-', '_');
        for (SecurityLevel level : values()) {
            if (level.name().equalsIgnoreCase(code)) {
                return level;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
