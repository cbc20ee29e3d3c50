package app.tree;

/** When a Placeholder shows its text in an empty field: always, only while the field has the focus, or only without it. */
public enum ShowMode {
    /**
     * Each constant names the focus state in which the text shows.
     */
    ALWAYS, FOCUS_GAINED, FOCUS_LOST
}
