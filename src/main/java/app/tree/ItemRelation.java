package app.tree;

import java.util.Objects;

/**
 * The values that a module holds for one entry, seen from a module that it is linked from (or from itself): a row
 * of the result trees and tables. Two relations are equal when they join the same module to the same cell.
 */
public class ItemRelation {
    private final ModuleNode source;
    private final FlagSnapshot cell;

    public ItemRelation(ModuleNode source, FlagSnapshot cell) {
        this.source = source;
        this.cell = cell;
    }

    public ModuleNode getSource() {
        return source;
    }

    /** The module that holds the values. */
    public ModuleNode getTarget() {
        return cell.getOwner();
    }

    /** The cell of the module that holds the values. */
    public FlagSnapshot getCell() {
        return cell;
    }

    public ThreatEntry getKey() {
        return cell.getKey();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemRelation)) {
            return false;
        }
        ItemRelation relation = (ItemRelation) other;
        // The source must be the very same module object, while the cell only needs to be equal,
        // so one module reaching equal cells gives a single row in a set.
        return source == relation.source && Objects.equals(cell, relation.cell);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, cell);
    }

    @Override
    public String toString() {
        // A relation shows as its entry key alone, so two relations to the same key from different
        // modules read alike.
        return String.valueOf(getKey());
    }
}
