package app.tree;

/** How the operands of a Condition are joined. */
public enum BoolOperator {
    /**
     * AND joins the operands by conjunction, OR by disjunction.
     */
    AND, OR
}
