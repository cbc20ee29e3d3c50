/*
 * Iterable over the steps of a chain walk; it holds a single iterator created in the constructor,
 * so every iterator() call returns that same walker.
 */
package app.tree;

import java.util.Iterator;

public class RecordChain implements Iterable<ChainStep> {

    private final RecordChainIterator walker;

    public RecordChain(Workspace workspace, Record startNode, NodeGroup startEdge) {
        this.walker = new RecordChainIterator(this, workspace, startNode, startEdge);
    }

    @Override
    public Iterator<ChainStep> iterator() {
        return walker;
    }

}
