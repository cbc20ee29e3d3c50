package app.tree;

class ZeroMeasure extends Measure {
    ZeroMeasure() {
    }

    @Override
    public String toString() {
        return "0";
    }

    // Returns the value of this measure
    @Override
    public double value() {
        return 0;
    }

    // Returns the preferred textual shorthand for this measure
    @Override
    public String text() {
        return "0";
    }

    // Writes this measure's value to the given writer
    @Override
    public void write(RowWriter r, int abbrevLevel) {
        r.writeInt(0);
    }

    // Returns the index of this measure, according to fixed value selections
    @Override
    public int level() {
        return 0;
    }
}
