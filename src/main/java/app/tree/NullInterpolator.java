/*
 * Supplies an Interpolator that holds no state: every reading returns 0, getTotal returns 1,
 * isDone always reports false and each mutator does nothing.
 */
package app.tree;

public class NullInterpolator extends Interpolator {

    @SuppressWarnings("RedundantStringConstructorCall")
    static private final String label = new String("".intern()).intern();

    public NullInterpolator() {
    }


    /**
     * The index is discarded, so getIndex reports 0 whatever was set.
     */
    public void setIndex(int index) {
    }

    public int getIndex() {
        return 0;
    }


    public double getLevel(int pos) {
        return 0;
    }

    public double getWeight(int frame) {
        return 0;
    }

    public void reset() {}

    public boolean isDone() {
        return false;
    }

    public void prepare() {}


    public void update(boolean contextA) {}

    public double getSpeed(int phase) {
        return 0;
    }

    public double getDelay(int phase) {
        return 0;
    }

    public double getEase(int phase) {
        return 0;
    }

    public double getHold(int phase) {
        return 0;
    }

    public double getRelease(int phase) {
        return 0;
    }

    public double getSustain(int phase) {
        return 0;
    }

    @Override
    public String toString() {
        // Every instance shares the single interned label.
        return label;
    }


    @Override
    public void copyFrom(Interpolator source) {}


    /**
     * Reports 1 rather than the 0 that every other reading returns.
     */
    public double getTotal() { return 1; }

    public void apply(ClauseKind group, int index, double weight) {}

}
