/*
 * Holds one scale level of a Workspace: its index, its weight, a compact label formatted once from
 * the weight in the constructor, and a display name looked up by index on each toString call.
 */
package app.tree;

public class Level {
    public Level(Workspace owner, int level, double weight) {
        this.owner = owner;
        this.level = level;
        this.weight = weight;
        this.label = HumanNumbers.formatCompact(weight);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return ScaleTable.levelName(level);
    }

    final Workspace owner;
    final int level;
    final double weight;
    private final String label;
}
