package app.tree;

/**
 * How a value is shown, and where a value was found.
 * <p>
 * The scales: a maturity level (M), a maturity value (MA) or a percentage (P), each also in the forms M_M, _M, P_
 * and the like that the formatters of ratings and outcomes tell apart. The places, relative to the record looked at:
 * on the record itself (HERE), on a plane below it (PLANE_BELOW), or in a phase before it (PHASE_BEFORE).
 */
public enum Position {
    M, MA, P, M_M, MA_MA, P_P, _M, _MA, P_,
    HERE, PLANE_BELOW, PHASE_BEFORE;

    /** The place of the position in the table of values that a module keeps. */
    public int getIndex() {
        // The index is the declaration order, so inserting or moving a constant shifts every
        // module's table of values.
        return ordinal();
    }

    /** Whether the position shows percentages. */
    boolean isPercent() {
        return this == P || this == P_ || this == P_P;
    }

    /** The scale in which an export mode shows values; compliance is shown as maturity levels. */
    public static Position forContext(ExportContext context) {
        if (context == ExportContext.MATURITY_A) {
            return MA;
        }
        if (context == ExportContext.PERCENT) {
            return P;
        }
        // Any other mode, null included, shows maturity levels.
        return M;
    }

    public static Position of(ExportContext context) {
        return forContext(context);
    }

    /** The position of the given name (any case), or the scale of the export mode where there is none. */
    public static Position parse(String name, ExportContext context) {
        if (name != null) {
            for (Position position : values()) {
                // The name is trimmed and compared in any case; an unknown or null name falls back
                // to the export mode's scale.
                if (position.name().equalsIgnoreCase(name.trim())) {
                    return position;
                }
            }
        }
        return forContext(context);
    }

    /** The outcome of a node, written in this scale. */
    public String format(Node node, Outcome outcome) {
        return outcome == null ? "" : Outcome.format(this, outcome);
    }

    /** The outcome of an item as a number in this scale: its percentage, or its maturity value. */
    public double place(Node item, Outcome outcome) {
        if (outcome == null) {
            return 0.0;
        }
        // Percent scales read the raw number and the others read the maturity value; a null
        // outcome gives 0.0.
        return isPercent() ? outcome.getRawNumber() : outcome.getDoubleValue();
    }

    public Double extract(TreeNode2 node, Outcome outcome) {
        // Unlike place, a null outcome gives null rather than 0.0, so a missing outcome can be
        // told from a zero.
        return outcome == null ? null : Double.valueOf(place(null, outcome));
    }
}
