package app.tree;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding a kind and several values; the first value is the user object.
 */
public class ValueTreeNode extends DefaultMutableTreeNode {
    private int kind;
    private Object[] values;

    public ValueTreeNode(int type, Object... args) {
        super(args[0]);
        this.kind = type;
        this.values = args;
    }

    /**
     * @return  the kind
     */
    public int getKind() {
        return kind;
    }

    public Object getUserObject() {
        return values[0];
    }

    /**
     * @return  the primary value
     */
    public Object getPrimaryValue() {
        return values[0];
    }

    /**
     * @return  the value at the given index
     */
    public Object getValue(int index) {
        return values[index];
    }

    public boolean equals(Object x) {
        if (this == x) {
            return true;
        } else if ((x == null) || (this.getClass() != x.getClass())) {
            return false;
        } else {
            ValueTreeNode e = (ValueTreeNode)x;

            if (kind != e.kind) {
                return false;
            } else {
                return Arrays.equals(values, e.values);
            }
        }
    }

    public int hashCode() {
        return kind + Arrays.hashCode(values);
    }
}
