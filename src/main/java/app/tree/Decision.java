package app.tree;

/** Whether a node is taken into a scope: yes, no, or not decided yet (Dots). */
public enum Decision {
    /**
     * Dots shows as "..." before translation.
     */
    YES("yes"), NO("no"), Dots("...");

    private final String text;

    Decision(String text) {
        this.text = text;
    }

    /** The text shown in cells. */
    public String text() {
        // The text is translated on each call, using the fixed text as its key.
        return TextUtil.translate(text);
    }

    /** The text shown in reports. */
    public String label() {
        return text();
    }
}
