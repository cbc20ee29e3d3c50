package app.tree;

/**
 * Text helpers that accept null, treating a null text as both empty and blank.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        // Unlike isEmpty, a text of white space only also counts as blank.
        return text == null || text.trim().isEmpty();
    }

    /** Splits a text at its first colon into a trimmed name and the trimmed rest, "" where a part is missing. */
    public static String[] split(String text) {
        if (text == null) {
            return new String[] {"", ""};
        }
        int colon = text.indexOf(':');
        if (colon < 0) {
            return new String[] {text.trim(), ""};
        }
        // Only the first colon splits: "a: b:c" gives "a" and "b:c".
        return new String[] {text.substring(0, colon).trim(), text.substring(colon + 1).trim()};
    }

    /** Joins two texts, one per line; a blank text or one the other already holds adds nothing. */
    public static String merge(String first, String second) {
        // merge("ab", "b") gives "ab", merge("b", "ab") gives "ab", and merge("a", "b") gives
        // "a\nb". A null first text yields the second text.
        if (isBlank(second) || first != null && first.contains(second)) {
            return first;
        }
        if (isBlank(first) || second.contains(first)) {
            return second;
        }
        return first + "\n" + second;
    }
}
