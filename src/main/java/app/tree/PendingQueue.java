package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen answers that {@link OverlayApplier} reads from a project file, kept until the whole section is read and
 * then handed to the workspace's history together.
 */
class PendingQueue {
    private final OverlayApplier applier;
    /**
     * The three lists run in parallel: index i of each belongs to the same added answer.
     */
    private final List<NodeGroup> groups = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<TreeItem2> answers = new ArrayList<>();

    PendingQueue(OverlayApplier applier, ConstructorMarker2 marker) {
        this.applier = applier;
    }

    void add(NodeGroup group, Record record, TreeItem2 answer) {
        groups.add(group);
        records.add(record);
        answers.add(answer);
    }

    void applyAll() {
        RenameMapper history = OverlayApplier.workspaceOf(applier).getHistory();
        // Answers reach the history in the order they were added.
        for (int i = 0; i < answers.size(); i++) {
            history.registerMethod(groups.get(i), records.get(i), answers.get(i));
        }
    }
}
