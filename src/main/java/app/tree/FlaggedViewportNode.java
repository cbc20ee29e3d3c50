/*
 * Binds the flag logic of AbstractFlagged to a TreeItem2 viewport and adds static passes over
 * every document's method views, each cast to FlaggedViewportNode. The passes follow the same loop
 * shapes as the field-view passes: release mode selects all views or only the first per document
 * for resetAll and commitAll, and debug mode does the same, inverted, for restoreAll. commitAll
 * marks the workspace dirty and clears its entries before refilling each view's pending flags from
 * its committed ones. Activation here is guarded by whether the owner is editable.
 */
package app.tree;

import java.util.Iterator;

public class FlaggedViewportNode extends AbstractFlagged {

    private final TreeItem2 viewport;


    public static void resetAll(Workspace workspace) {
        boolean temp = Evaluator.isRelease();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getMethodViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedViewportNode) iterator.next()).restoreBase();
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

        // The workspace is marked dirty before entries are cleared and before any view is visited.
        workspace.markDirty();
        workspace.clearEntries();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getMethodViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedViewportNode) iterator.next()).discardChanges();
                    if (!temp) break;
                    continue;
                }
                if (!temp) return;
                break;
            }
        }
    }


    public static void restoreAll(Workspace workspace) {
        boolean temp = Evaluator.isDebugMode();

        for (NodeGroup p : workspace.getAllDocuments()) {
            Iterator<?> iterator = p.getMethodViews().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ((FlaggedViewportNode) iterator.next()).commitChanges();
                    if (temp) break;
                    continue;
                }
                if (temp) return;
                break;
            }
        }
    }


    public FlaggedViewportNode(TreeItem2 viewport, NodeGroup owner) {
        super(owner);
        this.viewport = viewport;
    }


    @Override
    public TreeNode2 getSource() {
        return viewport;
    }


    @Override
    public void setActive(boolean active) {
        // Unlike the Node variant, only editability guards the write, so viewports with any
        // content can be toggled.
        if (!owner.isEditable()) return;
        committedFlags.set(1, active);
    }


    @Override
    public void activate() {
        setActive(true);
    }


    @Override
    public void deactivate() {
        setActive(false);
    }

}
