package app.tree;

/**
 * How much (0 to 100 percent) each category passes to each other category: a square table over the
 * entries of the NameRegistry. Values are immutable; every change returns a new table. ZERO passes
 * nothing, ONE passes each category fully to itself only. meet() takes the larger value cell by cell
 * (the union of two tables); join() chains two tables, as ranges pass along a path of links.
 */
public abstract class BucketSet {
    /**
     * Every alias below shares one of these two instances, so comparing by identity holds under
     * any of the names.
     */
    public static final BucketSet ZERO = new SparseLattice();
    public static final BucketSet ONE = new Identity();
    public static final BucketSet EMPTY = ZERO;
    public static final BucketSet NONE = ZERO;
    public static final BucketSet DEFAULT = ONE;
    public static final BucketSet ALL = ONE;

    public abstract int get(int row, int column);

    public int get(CatalogKey row, CatalogKey column) {
        return get(row.getIndex(), column.getIndex());
    }

    public abstract BucketSet withValue(int row, int column, int value);

    /** The table with each category passing fully to itself. */
    public abstract BucketSet simplify();

    public abstract BucketSet meet(BucketSet other);

    public abstract BucketSet join(BucketSet other);

    public abstract boolean isZero();

    public abstract boolean isOne();

    /** The cell of a meet. */
    protected static int meetValue(int a, int b) {
        // A meet of 30 and 70 gives 70.
        return Math.max(a, b);
    }

    /** One step of a join: a range passes no further than its narrowest link. */
    protected static int joinValue(int a, int b) {
        // A link of 80 followed by a link of 50 passes 50.
        return Math.min(a, b);
    }

    public static BucketSet of(BucketSet other) {
        return new SparseLattice(other);
    }

    public static BucketSet fromGrid(ValueGrid grid) {
        int[][] matrix = ValueGrid.getMatrix(grid);
        // The grid's matrix is used when it has one; otherwise the table is built from the grid's
        // values.
        return matrix != null ? new SparseLattice(matrix) : new SparseLattice(ValueGrid.getValues(grid));
    }

    public boolean isEmpty() {
        return isZero();
    }

    public BucketSet union(BucketSet other) {
        return meet(other);
    }

    public BucketSet merge(BucketSet other) {
        return meet(other);
    }

    public BucketSet intersect(BucketSet other) {
        return join(other);
    }

    public BucketSet widen() {
        return simplify();
    }

    public BucketSet restrict(CatalogKey row, CatalogKey column, int value) {
        return withValue(row.getIndex(), column.getIndex(), value);
    }

    public BucketSet withEntry(CatalogKey row, CatalogKey column, int value) {
        return withValue(row.getIndex(), column.getIndex(), value);
    }

    /** ONE: each category passes fully to itself, whatever the number of categories. */
    private static final class Identity extends BucketSet {
        @Override
        public int get(int row, int column) {
            // 100 on the diagonal and 0 elsewhere, for any pair of indexes.
            return row == column ? 100 : 0;
        }

        @Override
        public BucketSet withValue(int row, int column, int value) {
            // Returns this table itself when the cell already holds the value; otherwise returns a
            // sparse copy that holds the change.
            return get(row, column) == value ? this : new SparseLattice(this).withValue(row, column, value);
        }

        @Override
        public BucketSet simplify() {
            return this;
        }

        @Override
        public BucketSet meet(BucketSet other) {
            // ONE meet ZERO is ONE. Otherwise the other table performs the meet, which is
            // symmetric because it takes the larger value.
            return other == this || other.isZero() ? this : other.meet(this);
        }

        @Override
        public BucketSet join(BucketSet other) {
            // Chaining through the identity leaves the other table as it is.
            return other;
        }

        @Override
        public boolean isZero() {
            return false;
        }

        @Override
        public boolean isOne() {
            return true;
        }
    }
}
