package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes that a handler of HandlerRegistry hands its evaluations: the nodes of a catalogue, a node tree, or the
 * subtree of a node, each with the assignment of the document (scope) of the evaluation it was made for.
 * Applying it hands each node and the assignment to an evaluator, and lets the evaluator take in the items for the
 * record the index was made for.
 */
class AssignmentIndex {
    private final Assignment assignment;
    private final Record record;
    private final List<TreeNode2> nodes = new ArrayList<>();

    AssignmentIndex(Evaluator services, Record record, Catalog catalog) {
        this(services, record);
        for (Node node : catalog.getItems()) {
            collect(node);
        }
    }

    AssignmentIndex(Evaluator services, Record record, NodeTree tree) {
        this(services, record);
        // Only the tree's child nodes and their subtrees are taken in, not the tree itself.
        for (TreeItem2 node : tree.getChildNodes()) {
            collect(node);
        }
    }

    AssignmentIndex(Evaluator services, Record record, TreeNode2 node) {
        this(services, record);
        collect(node);
    }

    private AssignmentIndex(Evaluator services, Record record) {
        // Every node shares the default function of the evaluator's scope, fetched once here.
        this.assignment = services.getScope().getDefaultFunction();
        this.record = record;
    }

    private void collect(TreeNode2 node) {
        // Depth-first, with each parent added before its children, so a node always comes before
        // its subtree.
        nodes.add(node);
        for (TreeNode2 child : TreeNode2.getChildren(node)) {
            collect(child);
        }
    }

    /** Hands each node and its assignment to the evaluator; for the record of the index, items are taken in too. */
    void applyAssignments(Evaluator evaluator, Record record) {
        for (TreeNode2 node : nodes) {
            evaluator.applyTo(assignment, node);
            // Only tree items are accumulated, and only when the record given is the same object
            // as the index's own.
            if (node instanceof TreeItem2 && record == this.record) {
                evaluator.accumulate((TreeItem2) node, record);
            }
        }
    }
}
