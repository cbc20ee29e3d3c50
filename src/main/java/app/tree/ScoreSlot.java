package app.tree;

public class ScoreSlot {
    public ColumnFormat info;
    IndexedNumber score;
    DataValue low;
    DataValue high;
}
