package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * When a clause of a ParsedRule applies, as written after the rule's parts: the letters B, M and A for the access
 * levels basic, medium and advanced (for example "BM"), or keys joined with '/' and an optional least count after
 * '=' (for example "K1/K2=2"), meaning that the group holds at least that many (1 where none is given) of a key.
 */
final class RuleFlags {
    boolean basic;
    boolean medium;
    boolean advanced;
    final List<String> keys = new ArrayList<>();
    /**
     * At least one of the keys when the text gives no count.
     */
    int minCount = 1;

    private RuleFlags() {
    }

    /** The flags of the text, or null where the text gives none or its count is no number. */
    static RuleFlags parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        RuleFlags flags = new RuleFlags();
        String spec = text.trim();
        // Only B, M and A, in either case: "bm" sets basic and medium. A mix such as "BX" falls
        // through and becomes the key "BX".
        if (spec.matches("[BMAbma]+")) {
            String levels = spec.toUpperCase();
            flags.basic = levels.indexOf('B') >= 0;
            flags.medium = levels.indexOf('M') >= 0;
            flags.advanced = levels.indexOf('A') >= 0;
            return flags;
        }
        // "K1/K2=2" gives minCount 2 and the keys K1 and K2; "K1=x" gives null.
        int equals = spec.indexOf('=');
        if (equals >= 0) {
            try {
                flags.minCount = Integer.parseInt(spec.substring(equals + 1).trim());
            } catch (NumberFormatException notACount) {
                return null;
            }
            spec = spec.substring(0, equals);
        }
        flags.keys.addAll(Splitter.split(spec, '/'));
        // Text that leaves no key after the split, such as "=2", gives null.
        return flags.keys.isEmpty() ? null : flags;
    }
}
