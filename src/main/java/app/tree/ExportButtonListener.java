package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The phases button of a ParameterPanel: lets the user pick the records (phases) that the report covers in an
 * ItemTreePanel4; the button tells how many are picked, or the name of the one.
 */
class ExportButtonListener implements ActionListener {
    final ParameterPanel owner;

    ExportButtonListener(ParameterPanel owner) {
        this.owner = owner;
    }

    public String getExportSummary() {
        Set<Record> phases = ParameterPanel.getPermissions(owner).phaseFilter;
        // A single phase is shown by name; any other number is shown as a count, so none shows
        // "0".
        if (phases.size() == 1) {
            return phases.iterator().next().toString();
        }
        return String.valueOf(phases.size());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Set<Record> phases = ParameterPanel.getPermissions(owner).phaseFilter;
        List<Record> all = new ArrayList<>();
        // Record.SENTINEL is offered first, ahead of the records of the initial scenario.
        all.add(Record.SENTINEL);
        all.addAll(ParameterPanel.getRegistry(owner).getItemsFor(ParameterPanel.getInitialScenario(owner)));
        ItemTreePanel4 panel = new ItemTreePanel4(all, phases);
        // Anything but OK (0) leaves the phases unchanged; -1 is JOptionPane.PLAIN_MESSAGE, which
        // shows no icon.
        if (JOptionPane.showConfirmDialog(owner, new SizedFormScrollPane(this, panel, panel),
                ParameterPanel.getExportButton(owner).getToolTipText(), JOptionPane.OK_CANCEL_OPTION, -1) != 0) {
            return;
        }
        // The shared filter set is refilled in place, so every holder of it sees the new choice.
        phases.clear();
        phases.addAll(panel.getSelected());
        ParameterPanel.getExportButton(owner).setText(getExportSummary());
    }
}
