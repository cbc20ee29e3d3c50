package app.tree;

/**
 * Applies the reductions of a workspace: a reduction by a level (a share from 0 to 1) leaves the
 * rest of the amount, so reductions applied one after another compound.
 */
public class Compounder {

    /** The workspace creates its compounder; reducing needs nothing of it. */
    public Compounder(Object workspace) {
    }

    /** The part of the amount that a reduction by the given level leaves. */
    public double compound(double amount, double level) {
        // For example, 100 reduced by 0.2 leaves 80, and then by 0.5 leaves 40, not 30.
        return amount * (1 - level);
    }
}
