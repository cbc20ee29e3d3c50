package app.tree;

/**
 * The three rule values of a table rule entry for one record kind.
 */
class Entry2 {
    /**
     * Plain fields with no defaults: each stays null until assigned.
     */
    Quantity primary;
    CashFlow secondary;
    Quantity tertiary;
}
