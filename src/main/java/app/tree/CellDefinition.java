package app.tree;

/**
 * The value axis of a chart as the radar charts read it: its ticks, each a value with a label, rising from the first
 * to the last, on a linear or a logarithmic scale.
 */
interface CellDefinition {
    int size();

    /**
     * Index runs from 0 to size() - 1, with values rising.
     */
    double valueAt(int index);

    String labelAt(int index);

    boolean isLogScale();
}
