package app.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The places of a project's modules in its graph views: one placement a module, kept while the module is shown,
 * and whether the shown modules were laid out since the last reset.
 */
public class LayoutEngine {
    private final Map<ModuleNode, Placement> placements = new LinkedHashMap<>();
    private boolean laidOut;

    /** The layout of a project (a Workspace). */
    public LayoutEngine(Workspace project) {
    }

    /** Keeps the placements of the given modules only. */
    public void arrange(Collection<ModuleNode> nodes) {
        // Drops the placements of modules not in nodes, keeping the rest where they were; nodes
        // must not be null.
        this.placements.keySet().retainAll(nodes);
    }

    public void setNodes(Collection<ModuleNode> nodes) {
        this.arrange(nodes);
    }

    /** The placement of a module; a new one at the origin when it has none. */
    public Placement placeNode(ModuleNode node) {
        // The first call makes and keeps the placement; later calls return that same object until
        // arrange drops it.
        return this.placements.computeIfAbsent(node, n -> new Placement());
    }

    public Placement placementFor(ModuleNode node) {
        return this.placeNode(node);
    }

    public boolean isLaidOut() {
        return this.laidOut;
    }

    /** Marks the shown modules as laid out. */
    public void begin() {
        // Only sets the flag; no placement is changed here.
        this.laidOut = true;
    }

    public void reset() {
        this.laidOut = false;
    }

    public void writeTo(CompactXmlWriter writer, boolean compact) {
        // One entry for each kept placement, in the order the modules were first placed.
        for (Map.Entry<ModuleNode, Placement> e : this.placements.entrySet()) {
            writer.name("placement");
            writer.stringProperty("module", e.getKey().formatName(compact));
            writer.intProperty("x", e.getValue().getX());
            writer.intProperty("y", e.getValue().getY());
            writer.beginObject();
        }
    }
}
