package app.tree;

/**
 * The value of a cell of a SymbolTable: a text, which names an option where it heads a column, or a number.
 */
public final class Argument {
    private final String text;
    private final boolean option;

    private Argument(String text, boolean option) {
        this.text = text;
        this.option = option;
    }

    public static Argument text(String text) {
        // Text cells are always marked as options.
        return new Argument(text, true);
    }

    /** A number cell, kept as the text it was written with; a text that is no number throws NumberFormatException. */
    public static Argument parse(String text) {
        // Parsed only as a check; the cell keeps the text as written, so "1.50" stays "1.50".
        Double.parseDouble(text.trim());
        return new Argument(text, false);
    }

    /** Whether the cell holds a text (an option's name) rather than a number. */
    public boolean isOption() {
        return option;
    }

    public String getName() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
