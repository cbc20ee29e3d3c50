package app.tree;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

/**
 * Marks in the right tree of a MainFrame the modules that the modules selected in its left tree link to; with no
 * selection it takes the marks away.
 */
class LeftTreeAction extends AbstractAction {
    final MainFrame owner;

    LeftTreeAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Collects the left selection first, so the loop below reads the nodes that are selected
        // now.
        MainFrame.callCollectLeftSelection(owner);
        TreeNodeRenderer marks = MainFrame.getRightRenderer(owner);
        // Old marks go first, so with nothing selected no mark is left.
        marks.clearSelections();
        for (ModuleNode source : (Set<ModuleNode>) MainFrame.getSelectedNodes(owner)) {
            for (ModuleNode target : source.getOutgoingLinks().keySet()) {
                // A module that several selected modules link to just gets the same colour again.
                marks.setNodeColor(target, ChartColors.warnColor);
            }
        }
        MainFrame.getRightTree(owner).repaint();
    }
}
