package app.tree;

/** The family of a rule name (see Rule2). */
public enum RuleKind {
    /**
     * The families a rule name can belong to; see Rule2.
     */
    LEVEL, THREAT, USER
}
