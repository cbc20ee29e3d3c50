package app.tree;

/**
 * The place of a cell of a SymbolTable: its row (group) and its column (index), both counted from 0. A reference such
 * as "B3" names column B (index 1) of row 3 (group 2).
 */
final class CellKey {
    final int group;
    final int index;

    /**
     * The column comes first, the reverse of the field order.
     */
    CellKey(int column, int row) {
        this.index = column;
        this.group = row;
    }

    CellKey(String reference) {
        int column = 0;
        int i = 0;
        while (i < reference.length() && Character.isLetter(reference.charAt(i))) {
            // Letters count in base 26 with A as 1: "AA" gives 27, which is index 26. A reference
            // with no letters gives index -1.
            column = column * 26 + Character.toUpperCase(reference.charAt(i)) - 'A' + 1;
            i++;
        }
        this.index = column - 1;
        // Throws NumberFormatException when no digits follow the letters.
        this.group = Integer.parseInt(reference.substring(i)) - 1;
    }
}
