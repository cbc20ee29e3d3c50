package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/**
 * The tab button of a ParameterPanel: lets the user choose the workspace's tab in a ParseTreePanel; the button
 * then shows the tab chosen.
 */
class ScenarioListener implements ActionListener {
    final ParameterPanel owner;

    ScenarioListener(ParameterPanel owner, ListenerTag tag) {
        // The tag is not kept.
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Workspace workspace = ParameterPanel.getSettings(owner);
        ParseTreePanel panel = new ParseTreePanel(workspace);
        AbstractButton button = (AbstractButton) event.getSource();
        // Any answer but OK (0), closing the dialog included, leaves the tab and the button as
        // they were.
        if (JOptionPane.showConfirmDialog(owner, new SizedItemScrollPane(this, panel, panel), button.getToolTipText(),
                JOptionPane.OK_CANCEL_OPTION, -1) != 0) {
            return;
        }
        workspace.getTabs().select(panel.getSelected());
        // The button's label follows the name of the tab just selected.
        button.setText(panel.getSelected().getName());
    }
}
