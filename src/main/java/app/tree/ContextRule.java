package app.tree;

/** The rules in force where a chart is evaluated; items that define a style accept only matching rules. */
public class ContextRule {
    /**
     * Fixed at construction; a null is stored as given.
     */
    private final Rules appliedFlags;

    public ContextRule(Rules appliedFlags) {
        this.appliedFlags = appliedFlags;
    }

    public Rules getAppliedFlags() {
        return appliedFlags;
    }
}
