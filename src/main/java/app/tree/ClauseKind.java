package app.tree;

/** The kind of a clause node, which picks the score list that its values go to. */
public enum ClauseKind {
    /**
     * Each kind picks one score list.
     */
    RISK, PREV, IMPACT, ADM
}
