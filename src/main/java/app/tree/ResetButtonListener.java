package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The sources button of a ParameterPanel: shows the sources (tags) that the report covers and lets the user pick
 * them in a LeafTreePanel; the button tells how many are picked, or their name when it is one.
 */
class ResetButtonListener implements ActionListener {
    final ParameterPanel owner;

    ResetButtonListener(ParameterPanel owner) {
        this.owner = owner;
    }

    public String getResetSummary() {
        // The filter set is edited in place, so the picks go straight into the panel's
        // permissions.
        Set<Tag> sources = ParameterPanel.getPermissions(owner).sourceFilter;
        // One source shows its name; none or several show the count, such as "0" or "3".
        if (sources.size() == 1) {
            return sources.iterator().next().toString();
        }
        return String.valueOf(sources.size());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Set<Tag> sources = ParameterPanel.getPermissions(owner).sourceFilter;
        LeafTreePanel tree = new LeafTreePanel(ParameterPanel.getSettings(owner), sources, false);
        // Any answer but OK (0), including closing the dialog, leaves the sources as they were.
        if (JOptionPane.showConfirmDialog(owner, new JScrollPane(tree),
                ParameterPanel.getResetButton(owner).getToolTipText(), JOptionPane.OK_CANCEL_OPTION, -1) != 0) {
            return;
        }
        // Clear and addAll replace the content but keep the same set object that the permissions
        // hold.
        sources.clear();
        sources.addAll(tree.getSelected());
        ParameterPanel.getResetButton(owner).setText(getResetSummary());
    }
}
