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

    public ThreatEntry getKey() {
        return cell.getKey();
    }

    /** The cell that the module holds the values in, by which the solver finds the item of the relation. */
    public FlagSnapshot getItemKey() {
        return cell;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemRelation)) {
            return false;
        }
        ItemRelation relation = (ItemRelation) other;
        return source == relation.source && Objects.equals(cell, relation.cell);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, cell);
    }

    @Override
    public String toString() {
        return String.valueOf(getKey());
    }
}
