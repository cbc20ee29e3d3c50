/*
 * Binds the flag logic of AbstractFlagged to a Node and adds static passes over every document's
 * field views. Each pass casts the views to FlaggedSourceNode, so field views must hold only this
 * type. commitAll clears the workspace entries and then refills each view's pending flags from its
 * committed ones, while restoreAll copies pending into committed. The loop shape depends on an
 * Evaluator mode, as noted on each pass.
 */
package app.tree;

import java.util.Iterator;

public class FlaggedSourceNode extends AbstractFlagged {

    private final Node source;


    public static void resetAll(Workspace workspace) {
        // In release mode every view of every document is reset; otherwise only the first view of
        // each document is, and a document with no views ends the whole pass.
        boolean temp = Evaluator.isRelease();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getFieldViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedSourceNode) iterator.next()).restoreBase();
                    if (!temp) break;
                    continue;
                }
                if (!temp) return;
                break;
            }
        }
    }


    public static void commitAll(Workspace workspace) {
        boolean temp = Evaluator.isRelease();

        // Entries are cleared before any view is touched, so the per-view pass runs on an emptied
        // workspace.
        workspace.clearEntries();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getFieldViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedSourceNode) iterator.next()).discardChanges();
                    if (!temp) break;
                    continue;
                }
                if (!temp) return;
                break;
            }
        }
    }


    public static void restoreAll(Workspace workspace) {
        // This pass uses debug mode inversely: when it is off every view is processed, and when it
        // is on only the first view per document is, with an empty document ending the pass.
        boolean temp = Evaluator.isDebugMode();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getFieldViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedSourceNode) iterator.next()).commitChanges();
                    if (temp) break;
                    continue;
                }
                if (temp) return;
                break;
            }
        }
    }


    public FlaggedSourceNode(Node source, NodeGroup owner) {
        super(owner);
        this.source = source;
    }


    @Override
    public TreeNode2 getSource() {
        return source;
    }


    @Override
    public void setActive(boolean active) {
        // A node whose body is null keeps its flag; unlike the inherited methods this check
        // ignores whether the owner is editable.
        if (source.getBody() == null) return;
        committedFlags.set(1, active);
    }

}
