package app.tree;

/** A configuration entry that sets its rules on a requirement. */
interface RequirementWriter {
    /**
     * The requirement is changed in place; nothing is returned.
     */
    void write(Requirement requirement);
}
