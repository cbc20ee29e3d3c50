package app.tree;

/**
 * Brings a name to the one form under which it is compared: trimmed, with each run of white space made one space.
 */
final class NameNormalizer {

    private NameNormalizer() {
    }

    static String normalize(final String name) {
        // "  a \t b " becomes "a b". Null stays null.
        return name == null ? null : name.trim().replaceAll("\\s+", " ");
    }
}
