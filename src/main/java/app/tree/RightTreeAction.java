package app.tree;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

/**
 * Marks in the left tree of a MainFrame the modules that link to the modules selected in its right tree; with no
 * selection it takes the marks away.
 */
class RightTreeAction extends AbstractAction {
    final MainFrame owner;

    RightTreeAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The right selection is collected first, so the loop reads the current one.
        MainFrame.callCollectRightSelection(owner);
        TreeNodeRenderer marks = MainFrame.getLeftRenderer(owner);
        // Old marks go first, so an empty selection leaves no marks.
        marks.clearSelections();
        for (ModuleNode target : (Set<ModuleNode>) MainFrame.getRightSelection(owner)) {
            for (ModuleNode source : target.getIncomingLinks().keySet()) {
                // A source that links to several selected targets is just coloured again, in the
                // same colour.
                marks.setNodeColor(source, ChartColors.lightBlue);
            }
        }
        // The new colours show only once the tree is repainted.
        MainFrame.getLeftTree(owner).repaint();
    }
}
