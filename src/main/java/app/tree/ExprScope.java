/*
 * Holds a scope's name, alias and source together with three per-record maps of lower bounds,
 * upper bounds and fixed values, linked to other scopes through a parent reference that getRoot
 * follows upward. The package-private lookups fall back to each type's DEFAULT when a record has
 * no entry, so callers get DEFAULT instead of null.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ExprScope {

    private String name;
    private String alias;
    private String source;
    private ExprScope parent;
    private Map<Record, LowerBound> lValues = new HashMap<Record, LowerBound>();
    private Map<Record, UpperBound> qValues = new HashMap<Record, UpperBound>();
    private Map<Record, FixedValue> vValues = new HashMap<Record, FixedValue>();

    public ExprScope(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /**
     * The name and parent of the new scope stay unset; it is the argument whose parent changes, so
     * the new scope is placed above an existing one.
     */
    public ExprScope(ExprScope parent, String alias, String source) {
        // the given scope gets this new scope as its parent
        parent.setParent(this);
        this.alias = alias;
        this.source = source;
    }

    private void setParent(ExprScope parent) {
        this.parent = parent;
    }

    public void putLValue(Record item, LowerBound val) {
        this.lValues.put(item, val);
    }

    public void putQValue(Record item, UpperBound val) {
        this.qValues.put(item, val);
    }

    public void putVValue(Record item, FixedValue val) {
        this.vValues.put(item, val);
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public ExprScope getParent() {
        return this.parent;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * A record never put here reads as LowerBound.DEFAULT, and so does one put with a null value,
     * since both make get return null; the other two getters follow the same rule.
     */
    LowerBound getLValue(Record item) {
        LowerBound lval = this.lValues.get(item);
        if (lval == null) {
            return LowerBound.DEFAULT;
        }
        return lval;
    }

    UpperBound getQValue(Record item) {
        UpperBound qval = this.qValues.get(item);
        if (qval == null) {
            return UpperBound.DEFAULT;
        }
        return qval;
    }

    FixedValue getVValue(Record item) {
        FixedValue vval = this.vValues.get(item);
        if (vval == null) {
            return FixedValue.DEFAULT;
        }
        return vval;
    }

    /**
     * Recurses through parent links until it reaches a scope with no parent, which is its own
     * root.
     */
    public ExprScope getRoot() {
        if (this.parent == null) {
            return this;
        }
        return this.parent.getRoot();
    }
}
