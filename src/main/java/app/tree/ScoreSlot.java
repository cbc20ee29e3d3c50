package app.tree;

public class ScoreSlot {
    public Measure info;
    Fee score;
    DataValue low;
    DataValue high;
}
