package app.tree;

/**
 * A threat entry with the cost gathered for it along a plan step.
 */
public class Branch {
    private final ThreatEntry key;
    private Measure cost;

    public Branch(ThreatEntry key, Measure cost) {
        this.key = key;
        this.cost = cost;
    }

    public ThreatEntry getKey() {
        return key;
    }

    public void accumulate(float amount) {
        // Stored as a new Measure from the float sum; the cost must not be null.
        cost = Measure.of(cost.value() + amount);
    }
}
