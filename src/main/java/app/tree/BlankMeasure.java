package app.tree;

class BlankMeasure extends Measure {
    BlankMeasure() {
    }

    @Override
    public String toString() {
        return " ";
    }

    // Returns the value of this measure
    @Override
    public double value() {
        return 0;
    }

    // Returns the preferred textual shorthand for this measure
    @Override
    public String text() {
        return " ";
    }

    // Writes this measure's value to the given writer
    @Override
    public void write(RowWriter r, int abbrevLevel) {
        r.writeBlank();
    }

    // Returns the index of this measure, according to fixed value selections
    @Override
    public int level() {
        return 0;
    }
}
