package app.tree;

/**
 * The security category of a scope, in rising order: none (VOID), administrative, basic, medium, high. Each category
 * asks for a maturity level (basic L2, medium L3, high L4).
 */
public enum AccessLevel {
    /**
     * The declaration order is the rising order that merge compares by ordinal. Reordering these
     * changes which category wins.
     */
    VOID, ADM, BASICA, MEDIA, ALTA;

    /** The higher of two categories; a missing one gives the other. */
    public static AccessLevel merge(AccessLevel a, AccessLevel b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // When both are equal, the first is returned.
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    /** The maturity level that the category asks for; none is not applicable, administrative asks for none. */
    public CellValue toCellValue() {
        switch (this) {
            case ALTA:
                return CellValue.L4;
            case MEDIA:
                return CellValue.L3;
            case BASICA:
                return CellValue.L2;
            case ADM:
                return CellValue.ANY;
            default:
                return CellValue.NA;
        }
    }
}
