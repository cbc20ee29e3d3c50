/*
 * Immutable row-and-column pair used as a cell key by SparseLattice. It does not override equals
 * or hashCode, so map lookups match only the same instance, which is why callers reuse shared
 * instances.
 */
package app.tree;

class Position3 {
    private final int row;
    private final int column;

    Position3(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public String toString() {
        return String.format(pattern, row, column);
    }

    static int getRow(Position3 p) {
        return p.row;
    }

    static int getColumn(Position3 p) {
        return p.column;
    }

    /**
     * Built once at class load; toString fills it with row, then column.
     */
    private static final String pattern = readPattern("");

    private static String readPattern(String packed) {
        char[] chars = packed.toCharArray();
        int k = 0;
        if (chars.length > 0) do {
            // Each character is XORed with 66 and a key that repeats every seven positions.
            chars[k] ^= 66 ^ (switch (k % 7) { case 0 -> 24; case 1 -> 101; case 2 -> 118; case 3 -> 20; case 4 -> 1; case 5 -> 111; default -> 54; });
            k++;
        } while (k < chars.length);
        return new String(chars).intern();
    }
}
