package app.tree;

/** The importance of a node, in rising order; its ordinal is the code stored in files and the icon index. */
public enum Severity {
    UNIMPORTANT, IMPORTANT, VERY_IMPORTANT, CRITICAL;

    /** The severity stored under the given code; codes out of range are clamped to the nearest one. */
    public static Severity fromCode(int code) {
        Severity[] all = values();
        // Codes are clamped into range, so -3 gives UNIMPORTANT and 9 gives CRITICAL. Reordering
        // the constants changes the stored codes and the icons.
        return all[Math.max(0, Math.min(code, all.length - 1))];
    }

    public static Severity of(int code) {
        return fromCode(code);
    }

    /** The weight of the severity: more important nodes rank higher. */
    public int rank() {
        return ordinal();
    }
}
