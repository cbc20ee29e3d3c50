/*
 * A Scope2 always built with DayCount.UNSET and null, taking no arguments.
 */
package app.tree;

class UnsetScope extends Scope2 {

    public UnsetScope() {
        super(DayCount.UNSET, null);
    }
}
