package app.tree;

import java.util.EnumSet;

/** The security dimensions a threat harms or a safeguard protects, by their short codes: availability, integrity, confidentiality, authenticity, traceability. */
public enum EvalFlag {
    D, I, C, A, T;

    /** The attribute of a catalogue element that lists the codes, separated by commas. */
    static final String ATTRIBUTE = "dimensions";

    /** The flag of the code, in any case and with or without brackets, or null. */
    public static EvalFlag parse(String code) {
        // Brackets are removed wherever they stand, so "[c]" and " C " both give C.
        String bare = code.replace("[", "").replace("]", "").trim();
        for (EvalFlag flag : values()) {
            if (flag.name().equalsIgnoreCase(bare)) {
                return flag;
            }
        }
        return null;
    }

    /** Replaces the flags by those the element lists, when it lists any; unknown codes are logged and skipped. */
    public static void readInto(EnumSet<EvalFlag> flags, Node2 element) {
        // Without the attribute the flags are left as they were; an empty attribute clears them.
        if (!element.hasAttr(ATTRIBUTE)) {
            return;
        }
        flags.clear();
        for (String code : element.getAttr(ATTRIBUTE).split(",")) {
            // Blank pieces, such as one between two commas, are skipped without logging.
            EvalFlag flag = code.isBlank() ? null : parse(code);
            if (flag != null) {
                flags.add(flag);
            } else if (!code.isBlank()) {
                LogConsole.verifyStatus(code);
            }
        }
    }
}
