package app.tree;

/**
 * Which entries a report shows: all of them, those below a level that the user gives (LX), or those below their
 * target.
 */
public enum DisplayMode {
    ALL,
    /**
     * Only this mode needs a level from the user.
     */
    BELOW_LX,
    BELOW_TARGET
}
