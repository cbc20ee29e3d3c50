package app.tree;

/** The kind of an element of the plan: logical, physical, or emanation (TEMPEST) security. */
public enum Category {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    LOG, PHYS, TEMPEST
}
