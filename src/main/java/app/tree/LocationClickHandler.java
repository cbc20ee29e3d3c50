package app.tree;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The location picker of {@link EntryEditDialog3}: a click on its field shows the element's chosen nodes in a
 * {@link ToggleTree}, on a copy; the copy becomes the element's choice once the tree is accepted.
 */
class LocationClickHandler extends MouseAdapter {
    private final EntryEditDialog3 owner;

    LocationClickHandler(EntryEditDialog3 owner, NodeGroup node, Window window) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        boolean readOnly = EntryEditDialog3.isReadOnly(owner);
        // The tree works on a copy, so toggling nodes leaves the element's choice alone until the
        // tree is accepted.
        NodeTree2 choice = new NodeTree2(EntryEditDialog3.getChosen(owner));
        ToggleTree tree = new ToggleTree(NodeTree2.treeOf(choice));
        tree.addMouseListener(new TreeMouseHandler(readOnly, tree));
        int answer = JOptionPane.showConfirmDialog(EntryEditDialog3.getDialog(owner), new JScrollPane(tree),
                EntryEditDialog3.getTitle(owner), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // A read-only element keeps its choice even when OK is pressed. Cancel drops the copy.
        if (answer == JOptionPane.OK_OPTION && !readOnly) {
            EntryEditDialog3.setChosen(owner, choice);
            // The field shows the new choice's text.
            EntryEditDialog3.getLocationField(owner).setText(choice.toString());
        }
    }
}
