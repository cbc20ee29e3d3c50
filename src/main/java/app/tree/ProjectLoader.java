package app.tree;

import java.io.File;

/**
 * Reads the threat events of definition units into a {@link FileSet}, from an XML file or from the element of a
 * unit: a unit element names its node, and each threat element in it gives one event with the names of an
 * imported table's columns (see {@link RecordParser}): the threat, its weight, kind and flag, and a value for
 * each axis under the axis's name.
 */
public class ProjectLoader {
    static final String NAME = "name";

    private final FileSet target;

    public ProjectLoader(FileSet target) {
        this.target = target;
    }

    /** Reads every unit element of the file. */
    public void load(File file) {
        try {
            Node2 root = DocumentLoader.loadFile(file);
            for (Node2 unit : root.getElementsByTag(RecordParser.NODE)) {
                // A unit whose name finds no tag is skipped, and so are its events.
                TreeNode5 node = ErrorReporter.findTag(unit.getAttr(NAME));
                if (node != null) {
                    readUnit(node, unit);
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole load and is reported against the file. Units read before
            // the failure stay added.
            DialogReporter.reportFileError(e.getMessage(), file);
        }
    }

    /** Adds the events that the unit's element gives for its node. */
    public void readUnit(TreeNode5 node, Node2 unit) {
        boolean created = false;
        for (Node2 event : unit.getElementsByTag(RecordParser.THREAT)) {
            ThreatEntry threat = ErrorReporter.findEntry(event.getAttr(NAME));
            if (threat == null) {
                continue;
            }
            // The node's earlier events are removed only once, at the first known threat. A unit
            // with no known threat leaves them as they were.
            if (!created) {
                target.removeNode(node);
                created = true;
            }
            String kind = event.getAttr(RecordParser.KIND);
            int[] values = new int[NameRegistry.count()];
            for (CatalogKey axis : NameRegistry.getEntries()) {
                // An axis that the element lacks gets -1, as RecordParser.readIndex gives for a
                // missing column.
                values[axis.getIndex()] = event.getIntAttr(axis.getFirstAlias(), -1);
            }
            // A missing weight counts as 0 and a missing flag as false. An empty or absent kind
            // gives no adjustment.
            target.addEvent(node, threat, event.getDoubleAttr(RecordParser.WEIGHT, 0.0),
                    kind == null || kind.isEmpty() ? null : Adjustment.parse(kind), values,
                    event.getBooleanAttr(RecordParser.FLAG, false));
        }
    }
}
