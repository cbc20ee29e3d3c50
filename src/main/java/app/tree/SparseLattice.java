/*
 * Stores a square grid of integers indexed by NameRegistry entries, keeping only the non-zero
 * cells, keyed by shared Position3 instances. Most operations return new instances rather than
 * changing this one. meet combines two grids cell by cell, and join composes them the way a matrix
 * product does. Results pass through of(), which maps an empty grid to ZERO, an identity-like grid
 * (every diagonal cell 100 and nothing else) to ONE, and any other grid to one interned instance
 * per value map. Per-instance caches keyed by the other operand store earlier results of meet and
 * join.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SparseLattice extends BucketSet {
    private static final String[] delimiters = readParts(2, "");

    static {
        interned = new HashMap<>();
    }

    /**
     * Zero cells are never stored here, so an empty map means the zero grid and equal grids have
     * equal maps.
     */
    private Map<Position3, Integer> values = new HashMap<>();

    /**
     * Holds the results of meet, keyed by the other operand.
     */
    private Map<BucketSet, BucketSet> joinCache = new HashMap<>();

    /**
     * Holds the results of join, keyed by the other operand.
     */
    private Map<BucketSet, BucketSet> meetCache = new HashMap<>();

    /**
     * Maps a value map to its single instance, so equal results from of() are the same object.
     */
    private static Map<Map<Position3, Integer>, SparseLattice> interned;

    /**
     * Created on first use with a size of NameRegistry.count() squared; every index passed to
     * cellAt must be below that count.
     */
    private static Position3[][] cells;

    private static void initCells() {
        int n = NameRegistry.count();
        cells = new Position3[n][n];
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) cells[i][j] = new Position3(i, j);
        }
    }

    /**
     * Returning the same Position3 for each coordinate is what makes lookups work, because
     * Position3 compares by identity.
     */
    private static Position3 cellAt(int a, int b) {
        if (cells == null) initCells();
        return cells[a][b];
    }

    SparseLattice() {
    }

    /**
     * Builds a grid with the given values on the diagonal; a zero entry is left out.
     */
    SparseLattice(int[] diagonal) {
        for (int i = 0; i < diagonal.length; i++) {
            if (diagonal[i] != 0) values.put(cellAt(i, i), diagonal[i]);
        }
    }

    SparseLattice(int[][] grid) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != 0) values.put(cellAt(i, j), grid[i][j]);
            }
        }
    }

    /**
     * Copies another grid cell by cell across the full n by n range, skipping zeros; withValue
     * uses this constructor to make its copy.
     */
    SparseLattice(BucketSet other) {
        int n = NameRegistry.count();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int val = other.get(i, j);
                if (val != 0) set(i, j, val);
            }
        }
    }

    private SparseLattice(Map<Position3, Integer> values) {
        this.values = values;
    }

    @Override
    public int get(CatalogKey rows, CatalogKey cols) {
        return get(rows.getIndex(), cols.getIndex());
    }

    @Override
    public int get(int a, int b) {
        Integer val = values.get(cellAt(a, b));
        return val == null ? 0 : val;
    }

    void set(int a, int b, int value) {
        values.put(cellAt(a, b), value);
    }

    @Override
    public BucketSet withValue(int a, int b, int value) {
        Position3 cell = cellAt(a, b);
        Integer oldVal = values.get(cell);
        // An unchanged cell returns this same instance; otherwise a copy is changed, and writing
        // zero removes the cell to keep the no-zeros rule.
        if (oldVal != null && oldVal == value) return this;
        SparseLattice copy = new SparseLattice(this);
        if (value == 0) {
            copy.values.remove(cell);
            return copy;
        }
        copy.values.put(cell, value);
        return copy;
    }

    /**
     * Meeting with ONE raises every diagonal cell to 100 and keeps the off-diagonal cells.
     */
    @Override
    public BucketSet simplify() {
        return meet(BucketSet.ONE);
    }

    @Override
    public BucketSet meet(BucketSet other) {
        // Meeting with ZERO returns this grid unchanged.
        if (other == BucketSet.ZERO) return this;
        BucketSet result = joinCache.get(other);
        if (result != null) return result;
        // If the other operand is not a SparseLattice, the cast throws and is ignored, and the
        // result is computed below; if it is, a result it cached against this grid is reused.
        try {
            result = ((SparseLattice) other).joinCache.get(this);
            if (result != null) return result;
        } catch (Exception ex) {
        }
        int n = NameRegistry.count();
        Map<Position3, Integer> meetVal = new HashMap<>();
        boolean changed = false;
        // Case with ONE: the existing cells are copied, then any diagonal cell that is not already
        // 100 is set to 100.
        if (other == BucketSet.ONE) {
            meetVal.putAll(values);
            for (int i = 0; i < n; i++) {
                int val = get(i, i);
                if (val != 100) {
                    meetVal.put(cellAt(i, i), 100);
                    changed = true;
                }
            }
        } else {
            // General case: meetValue combines each cell pair, and only non-zero results are
            // stored.
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    int a = get(i, j);
                    int b = other.get(i, j);
                    int c = meetValue(a, b);
                    if (c != 0) meetVal.put(cellAt(i, j), c);
                    if (c != a) changed = true;
                }
            }
        }
        // If nothing changed, this instance is returned and cached, so repeated calls keep object
        // identity.
        BucketSet res = changed ? of(meetVal) : this;
        joinCache.put(other, res);
        return res;
    }

    @Override
    public BucketSet join(BucketSet other) {
        // Joining with ZERO gives ZERO, and joining with ONE returns this grid, the way a product
        // behaves with 0 and with the identity.
        if (other == BucketSet.ZERO) return BucketSet.ZERO;
        if (other == BucketSet.ONE) return this;
        BucketSet result = meetCache.get(other);
        if (result != null) return result;
        int n = NameRegistry.count();
        Map<Position3, Integer> joinVal = new HashMap<>();
        boolean changed = false;
        // Cell (i, j) starts at 0 and folds joinValue(this[i][k], other[k][j]) over every k using
        // meetValue; this is a matrix product, with joinValue in place of multiply and meetValue
        // in place of add.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                int m = 0;
                for (int k = 0; k < n; k++) {
                    int jv = joinValue(get(i, k), other.get(k, j));
                    m = meetValue(m, jv);
                }
                if (m != 0) {
                    joinVal.put(cellAt(i, j), m);
                }
                if (m != get(i, j)) changed = true;
            }
        }
        BucketSet res = changed ? of(joinVal) : this;
        meetCache.put(other, res);
        return res;
    }

    /**
     * The map passed in becomes the new instance's own storage and also its key in the intern
     * table.
     */
    private static BucketSet of(Map<Position3, Integer> vals) {
        if (vals.size() == 0) return ZERO;
        if (isAllHundred(vals)) return ONE;

        SparseLattice interned2 = interned.get(vals);
        if (interned2 != null) return interned2;
        SparseLattice lattice = new SparseLattice(vals);
        interned.put(vals, lattice);
        return lattice;
    }

    /**
     * True only when the map holds exactly n entries and every diagonal cell (i, i) is present
     * with the value 100, so no off-diagonal cell can be present; for n = 3 that means cells
     * (0,0), (1,1) and (2,2), each equal to 100.
     */
    private static boolean isAllHundred(Map<Position3, Integer> vals) {
        int n = NameRegistry.count();
        if (vals.size() != n) return false;
        for (int i = 0; i < n; i++) {
            Integer val = vals.get(cellAt(i, i));
            if (val == null || val != 100) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Lists the row and column of each stored cell, separated by the two delimiters, in
        // HashMap order; the cell values are not printed.
        Iterator<Position3> iter = values.keySet().iterator();
        while (iter.hasNext()) {
            Position3 location = iter.next();
            b.append(Position3.getRow(location)).append(delimiters[0]).append(Position3.getColumn(location)).append(delimiters[1]);
        }
        return b.toString();
    }

    @Override
    public boolean isZero() {
        return values.isEmpty();
    }

    @Override
    public boolean isOne() {
        int n = NameRegistry.count();
        // get returns 0 for a missing cell, so n diagonal cells equal to 100 together with a size
        // of n means no other cell is stored.
        if (values.size() != n) return false;
        for (int i = 0; i < n; i++) {
            int val = get(i, i);
            if (val != 100) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SparseLattice that = (SparseLattice) o;

        // Equality compares the value maps, whose keys match because Position3 instances are
        // shared.
        return values.equals(that.values);

    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    // Segments are length-prefixed; the first one has a fixed length of 2.
    private static String[] readParts(int param, String arg) {
        String[] parts = new String[param];
        Arrays.fill(parts, "");
        int n = arg.length();
        int ch = 2;
        for (int i = 0, j = 0; n > 0; i++) {
            char[] cs = arg.substring(i, i + ch).toCharArray();
            int k = 0;
            do {
                cs[k] ^= 102 ^ (switch (k % 7) { case 0 -> 47; case 1 -> 33; case 2 -> 58; case 3 -> 18; case 4 -> 28; case 5 -> 5; default -> 77; });
                k++;
            } while (k < cs.length);
            parts[j++] = new String(cs).intern();
            // The loop stops once the index reaches the end; otherwise the character after the
            // segment gives the next length, and j fills the slots in order.
            if ((i += ch) >= n) {
                return parts;
            }
            ch = arg.charAt(i);
        }
        return parts;
    }
}
