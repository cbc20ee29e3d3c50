package app.tree;

/*
 * Calculates an average by keeping a sum and counting the number of elements.
 */
public class RunningAverage {
    private double total;
    private int count;

    public void add(double value) {
        if (value < 0D) {
            return;
        }
        total = total + value;
        count++;
    }

    public double averageOr(double defaultValue) {
        try {
            // no values yet
            if (count == 0) {
                return defaultValue;
            }
            return total / count;
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
