package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The report window's menu action that writes the report to a file. */
class ShowDetailsAction extends AbstractAction {
    final ReportExporter2 owner;

    ShowDetailsAction(ReportExporter2 owner, Object unused) {
        this.owner = owner;
        TextUtil.setActionName(this, "Save...");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Needs a recorded last event; the file dialog opens on that event's screen.
        ReportExporter2.writeReportFor(owner, ReportExporter2.getLastEvent(owner).getComponent().getGraphicsConfiguration());
    }
}
