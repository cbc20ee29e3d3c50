package app.tree;

/** The save dialog's remembered choices; none are remembered until a save gives them. */
final class SaveDialog {
    private static String[] defaults = new String[0];

    private SaveDialog() {
    }

    static String[] defaults() {
        return defaults;
    }
}
