package app.tree;

/** A topic of DocViewerDialog's tree: its key in the index and the label it is shown with. */
class NodeData {
    final String key;
    final String label;
    final String detail;

    NodeData(String key, String label, String detail) {
        this.key = key;
        this.label = label;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Trees and lists show toString, so only the label is displayed and detail is not.
        return label;
    }
}
