package app.tree;

public class ColumnSet2 {
}
