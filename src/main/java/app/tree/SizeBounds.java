package app.tree;

/**
 * The bounds of a placed component, two values per axis: from x1 to x2, y1 to y2 and z1 to z2.
 */
class SizeBounds {
    final int x1;
    final int x2;
    final int y1;
    final int y2;
    final int z1;
    final int z2;

    /**
     * The arguments come by axis, start before end: x1, x2, then y1, y2, then z1, z2.
     */
    SizeBounds(int x1, int x2, int y1, int y2, int z1, int z2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.z1 = z1;
        this.z2 = z2;
    }

    @Override
    public String toString() {
        // Bounds (0, 10, 5, 8, 0, 0) print as "0-10, 5-8, 0-0".
        return x1 + "-" + x2 + ", " + y1 + "-" + y2 + ", " + z1 + "-" + z2;
    }
}
