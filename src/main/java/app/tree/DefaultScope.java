/*
 * Scope built on DayCount.BLANK and passed no ScopeAccess tag.
 */
package app.tree;

class DefaultScope extends Scope2 {
    public DefaultScope() {
        super(DayCount.BLANK, null);
    }
}
