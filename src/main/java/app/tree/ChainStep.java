/*
 * Mutable holder for one walk position: record, link, depth and owning chain.
 */
package app.tree;

public class ChainStep {

    public Record record;
    public NodeGroup link;
    public int depth;

    public ChainStep(RecordChain parent) {
        this.chain = parent;
    }

    final RecordChain chain;

}
