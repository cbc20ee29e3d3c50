package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into its parts: a list of names written with commas or white space between them, or the parts
 * between one or two separator characters. Each part is trimmed and empty parts are dropped; a null text has no parts.
 */
public final class Splitter {

    private Splitter() {
    }

    /** The names of a list whose names stand between commas and/or white space. */
    public static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        // A run of commas and white space counts as one separator: "a, b  c" gives a, b and c. The
        // empty part before a leading separator is dropped.
        for (String part : text.split("[,\\s]+")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The parts of the text between the separators. */
    public static List<String> split(String text, char separator) {
        // When one character is given, it is the only separator.
        return split(text, separator, separator);
    }

    /** The parts of the text between the separators, where either of the two characters separates. */
    public static List<String> split(String text, char separator, char otherSeparator) {
        List<String> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        int start = 0;
        // The loop runs to text.length() so that the last part, after the final separator, is also
        // taken.
        for (int i = 0; i <= text.length(); i++) {
            // Each separator closes a part: "a;;b" with ';' gives a and b, and the empty part
            // between them is dropped.
            if (i == text.length() || text.charAt(i) == separator || text.charAt(i) == otherSeparator) {
                String part = text.substring(start, i).trim();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }
}
