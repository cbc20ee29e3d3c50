package app.tree;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Carries a threat from the module where it starts along the links to the modules that module depends on, within
 * the seed's category, and gives for each record of the plan the share of the threat that those modules stop
 * together: each stops its measured share (0 to 1) of what the others let through.
 */
public class Propagator {
    private final Workspace plan;
    /**
     * This stays empty until the first propagate, so valueAt gives 0 for every index until then.
     */
    private double[] values = new double[0];

    public Propagator(Workspace plan) {
        this.plan = plan;
    }

    public void propagate(Seed seed, ThreatEntry threat) {
        // This set stops cycles, since a module reached twice is walked only once. It also keeps
        // the order of the walk.
        Set<ModuleNode> reached = new LinkedHashSet<>();
        // With no node for the seed's category, every enabled target is followed.
        TreeNode5 kind = ResourceHub.resolveForKind(seed.getCategory());
        Deque<ModuleNode> open = new ArrayDeque<>();
        open.add(seed.getModule());
        while (!open.isEmpty()) {
            ModuleNode module = open.poll();
            // The seed is always reached, even when it is disabled or lacks the tag.
            if (!reached.add(module)) {
                continue;
            }
            for (ModuleNode target : module.getOutgoingLinks().keySet()) {
                if (target.isEnabled() && (kind == null || target.hasTag(kind))) {
                    open.add(target);
                }
            }
        }
        List<Record> records = plan.getBuffers().getItems();
        values = new double[records.size()];
        for (int i = 0; i < values.length; i++) {
            double through = 1.0;
            for (ModuleNode module : reached) {
                Measure measure = plan.getCachedMeasure(module, threat, records.get(i));
                if (measure != null) {
                    // Measures are clamped to 0..1, and a missing measure lets everything through.
                    // For example, 0.5 and 0.2 let through 0.5 × 0.8 = 0.4, so 0.6 is stopped.
                    through *= 1.0 - Math.max(0.0, Math.min(1.0, measure.value()));
                }
            }
            values[i] = 1.0 - through;
        }
    }

    /** The share stopped at the record of the given index; 0 before anything was propagated. */
    public double valueAt(int index) {
        return index < values.length ? values[index] : 0.0;
    }
}
