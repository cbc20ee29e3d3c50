/*
 * Walks record and group pairs outward from a start record and group. Depending on the workspace's
 * chain mode, it climbs group parents first or visible record parents first. Each next call
 * refills and returns the same ChainStep, so callers must copy its fields before advancing. The
 * step value recorded in a ChainStep is the one set by the previous call, so the first step has
 * depth 0.
 */
package app.tree;

import java.util.Iterator;

class RecordChainIterator implements Iterator<ChainStep> {

    private final boolean fromRoot;
    private final NodeGroup startEdge;
    private final Record start;

    private NodeGroup currentEdge;
    private Record current;
    private int step;
    private final ChainStep previous;

    RecordChainIterator(RecordChain parent, Workspace workspace, Record node, NodeGroup edge) {
        this.chain = parent;
        this.fromRoot = workspace.getPreferencesEditor().getChainMode() == 0;
        this.current = this.start = node;
        this.currentEdge = this.startEdge = edge;
        this.step = 0;
        this.previous = new ChainStep(parent);
    }

    @Override
    public boolean hasNext() {
        // A start record that has tags yields an empty walk.
        if (start.hasTags()) return false;
        if (current == null) return false;
        if (currentEdge == null) return false;
        return true;
    }

    @Override
    public ChainStep next() {
        previous.record = this.current;
        previous.link = this.currentEdge;
        previous.depth = step;

        // In group-first mode, group parents are climbed at step 1. When they run out, the walk
        // resets to the start group and moves to the visible parent record at step 2. Record-first
        // mode below mirrors this with the roles swapped.
        if (fromRoot) {
            currentEdge = currentEdge.getParent();
            step = 1;
            if (currentEdge != null) return previous;

            currentEdge = startEdge;
            current = current.getVisibleParent();
            step = 2;
            return previous;
        }

        current = current.getVisibleParent();
        step = 2;
        if (current != null) return previous;

        current = start;
        currentEdge = currentEdge.getParent();
        step = 1;
        return previous;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    final RecordChain chain;

}
