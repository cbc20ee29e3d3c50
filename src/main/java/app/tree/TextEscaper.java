package app.tree;

/**
 * Makes the headings and values of a report's table fit one cell: no text is written as no text, and line breaks
 * and tabs become spaces, so that a cell never spans rows. The sinks escape what their own format needs.
 */
class TextEscaper {

    private TextEscaper() {
    }

    static String wrapLabel(String label) {
        return oneLine(label);
    }

    static String wrapValue(String value) {
        return oneLine(value);
    }

    private static String oneLine(String text) {
        if (text == null) {
            return "";
        }
        // A run of breaks and tabs becomes a single space: "a\r\n\tb" gives "a b".
        return text.replaceAll("[\\r\\n\\t]+", " ");
    }
}
