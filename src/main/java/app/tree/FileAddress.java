package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * An address of a local file: the prefix that Address found, and the settings that the rest of the address
 * carries as "key:value" segments between slashes.
 */
class FileAddress extends Address {
    final String prefix;
    final String text;
    /** The values of the address's segments, in order. */
    final List<String> values = new ArrayList<>();
    /** The keys of the address's segments, in order. */
    final List<String> keys = new ArrayList<>();

    FileAddress(String prefix, String text) {
        this.prefix = prefix;
        this.text = text;
        if (text != null) {
            // Segments with no colon, or with one first, are skipped, so keys and values stay
            // aligned. For example, "a:1/x/b: 2" gives keys a and b with values 1 and 2.
            for (String segment : Splitter.split(text, '/')) {
                int colon = segment.indexOf(':');
                if (colon > 0) {
                    keys.add(segment.substring(0, colon).trim());
                    values.add(segment.substring(colon + 1).trim());
                }
            }
        }
    }

    static FileAddress create(String prefix, String text) {
        return new FileAddress(prefix, text);
    }

    /** The n-th segment value (from 0) that the parser takes, or null. */
    <T> T find(java.util.function.Function<String, T> parser, int n) {
        // n counts only values the parser accepts. A value it rejects with
        // IllegalArgumentException is passed over, and other exceptions propagate. For example,
        // with Integer::parseInt, values "a", "3", "b", "7" and n 1 give 7.
        for (String value : values) {
            try {
                T parsed = parser.apply(value);
                if (n-- == 0) {
                    return parsed;
                }
            } catch (IllegalArgumentException notThisKind) {
                // the segment holds a setting of another kind
            }
        }
        return null;
    }

    @Override
    String getPrefix() {
        return prefix;
    }

    @Override
    String describe() {
        return text;
    }

    /** The number of settings that the address carries. */
    @Override
    double getWeight() {
        // Counts the key:value segments, so a null text weighs 0.
        return values.size();
    }

    /** The place of the axis among the address's keys, or -1 when it doesn't name the axis. */
    @Override
    int rank(CatalogKey axis) {
        // Matching is case-sensitive, and a key given twice ranks at its first place.
        return keys.indexOf(axis.getShortName());
    }

    PathPattern getPathPattern() {
        return find(PathPattern::parse, 0);
    }

    /**
     * The include and exclude patterns are the second and third segments that parse as path
     * patterns, so their order in the address matters.
     */
    PathPattern getIncludePattern() {
        return find(PathPattern::parse, 1);
    }

    PathPattern getExcludePattern() {
        return find(PathPattern::parse, 2);
    }

    Schedule getSchedule() {
        return find(Schedule::parse, 0);
    }

    HeaderSet getHeaderSet() {
        return find(HeaderSet::parse, 0);
    }
}
