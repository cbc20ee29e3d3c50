package app.tree;

/** A rate model of a position: the share, in percent, that it gives for a bucket. */
public interface FormattableValue {

    /**
     * The result is a percent: 25.0 means a quarter.
     */
    double evaluate(double bucket);
}
