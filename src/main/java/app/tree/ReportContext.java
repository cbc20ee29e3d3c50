package app.tree;

/**
 * The settings that one run of a report is written with (see {@link ReportBase}): the texts of its headings, and
 * the names that its key-value lists start from (see {@link KeyValueList}).
 */
public class ReportContext {

    private static final String[] DEFAULT_NAMES = {};

    /** The names that key-value lists start from: none. */
    static String[] getDefaultNames() {
        return DEFAULT_NAMES;
    }

    /** The heading for a text key: the text in the language of the program, in sentence case. */
    String format(String key) {
        return TextUtil.styled(key, TextCase.Sentence);
    }
}
