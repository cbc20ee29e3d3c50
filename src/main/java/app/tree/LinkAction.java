package app.tree;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

/**
 * Links every module selected in the left tree of a MainFrame to every module selected in its right tree, as one
 * step of its undo manager.
 */
class LinkAction extends AbstractAction {
    final MainFrame owner;

    LinkAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both selections are collected first, so the sets read below match the trees at the time
        // of the action.
        MainFrame.callCollectLeftSelection(owner);
        MainFrame.callCollectRightSelection(owner);
        Set<ModuleNode> from = MainFrame.getSelectedNodes(owner);
        Set<ModuleNode> to = MainFrame.getRightSelection(owner);
        // Where either side is empty, nothing is linked and no undo group is opened.
        if (from.isEmpty() || to.isEmpty()) {
            return;
        }
        // Opened before any link is made, so every link below undoes as one step.
        MainFrame.getUndoManagerOf(owner).addGroup();
        // Every pair is linked: 2 sources and 3 targets make 6 links.
        for (ModuleNode source : from) {
            for (ModuleNode target : to) {
                link(source, target);
            }
        }
        MainFrame.refreshLinks(owner);
    }

    void link(ModuleNode source, ModuleNode target) {
        owner.linkSelections(source, target);
    }
}
