package app.tree;

/**
 * The labels of a workspace that a report export asks about and writes: the workspace's name (the header), its
 * description (the footer) and its label, and the record that the report is written for, the workspace's last one.
 */
class SummaryLabels {

    private final Workspace workspace;

    SummaryLabels(Workspace workspace) {
        this.workspace = workspace;
    }

    /** The text of the export's confirmation: the name, label and record, one a line, leaving out those not set. */
    String buildText() {
        StringBuilder text = new StringBuilder();
        // The footer is not part of this text.
        for (String line : new String[] { getHeader(), getLabel(), getRecord().getTitle() }) {
            if (line != null && !line.isEmpty()) {
                // A line break goes only between non-empty lines: name "A", no label and record
                // "R" give "A\nR".
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        return text.toString();
    }

    Record getRecord() {
        return workspace.getBuffers().getTail();
    }

    String getHeader() {
        return workspace.getName2();
    }

    String getFooter() {
        return workspace.getDescription();
    }

    String getLabel() {
        return workspace.getLabel();
    }
}
