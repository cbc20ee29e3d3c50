package app.tree;

import java.util.EnumSet;

/** The asset types a threat or safeguard applies to, by their short codes. */
public enum TypeFlag {
    D, K, S, SW, HW, COM, MEDIA, AUX, L, P;

    /** The attribute of a catalogue element that lists the codes, separated by commas. */
    static final String ATTRIBUTE = "types";

    /** The flag of the code, in any case and with or without brackets, or null. */
    public static TypeFlag parse(String code) {
        // Brackets are dropped anywhere in the text, so " [hw] " gives HW. A null code throws.
        // readInto only passes pieces of a split, which are never null.
        String bare = code.replace("[", "").replace("]", "").trim();
        for (TypeFlag flag : values()) {
            if (flag.name().equalsIgnoreCase(bare)) {
                return flag;
            }
        }
        return null;
    }

    /** Replaces the flags by those the element lists, when it lists any; unknown codes are logged and skipped. */
    public static void readInto(EnumSet<TypeFlag> flags, Node2 element) {
        // Without the attribute the flags stay untouched. An empty attribute still clears them,
        // because its only piece is blank.
        if (!element.hasAttr(ATTRIBUTE)) {
            return;
        }
        flags.clear();
        for (String code : element.getAttr(ATTRIBUTE).split(",")) {
            // Blank pieces, as in "D,,K" or "D, ,K", are skipped without a log entry.
            TypeFlag flag = code.isBlank() ? null : parse(code);
            if (flag != null) {
                flags.add(flag);
            } else if (!code.isBlank()) {
                LogConsole.verifyStatus(code);
            }
        }
    }
}
