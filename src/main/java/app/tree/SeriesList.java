package app.tree;

/**
 * The series of a chart: a ScoreTable, whose rows each get the next colour of the cycle unless they have one.
 */
public class SeriesList extends ScoreTable {
}
