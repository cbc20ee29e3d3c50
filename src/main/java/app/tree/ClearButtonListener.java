package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The planes button of a ParameterPanel: shows the planes that the report covers and lets the user pick them in a
 * FilteredNodeTree; the button tells how many are picked, or their name when it is one.
 */
class ClearButtonListener implements ActionListener {
    final ParameterPanel owner;

    ClearButtonListener(ParameterPanel owner) {
        this.owner = owner;
    }

    public String getClearSummary() {
        Set<NodeGroup> planes = ParameterPanel.getPermissions(owner).planeFilter;
        // One plane shows its name; any other count shows the number, so none shows "0" and three
        // show "3".
        if (planes.size() == 1) {
            return planes.iterator().next().getName();
        }
        return String.valueOf(planes.size());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Set<NodeGroup> planes = ParameterPanel.getPermissions(owner).planeFilter;
        FilteredNodeTree tree = new FilteredNodeTree(ParameterPanel.getSettings(owner), planes);
        // Any answer but OK (0), closing the dialog included, leaves the planes as they were.
        if (JOptionPane.showConfirmDialog(owner, new SizedGroupScrollPane(this, tree, tree),
                ParameterPanel.getClearButton(owner).getToolTipText(), JOptionPane.OK_CANCEL_OPTION, -1) != 0) {
            return;
        }
        // The set is changed in place, so anything holding the same set sees the new choice.
        planes.clear();
        planes.addAll(tree.getMatchingItems());
        ParameterPanel.getClearButton(owner).setText(getClearSummary());
    }
}
