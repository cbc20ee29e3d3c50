/*
 * Pairs a cell value with a Position, and maps that position to a fixed index through the table in
 * PositionOrdinalMap.
 */
package app.tree;

public class PositionedRank {
    public final CellValue value;
    public final Position position;

    public int getPositionIndex() {
        // HERE gives 0, PLANE_BELOW 1 and PHASE_BEFORE 2; any other position reads 0 from the
        // table and falls through to 3.
        switch(PositionOrdinalMap.positionOrdinals[this.position.ordinal()]) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 3;
        }
    }

    public PositionedRank(CellValue value, Position position) {
        this.value = value;
        this.position = position;
    }
}
