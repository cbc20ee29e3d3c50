/*
 * Writes a plan's per-category elements and plan nodes either to a compact XML writer or to SQL
 * tables, and reads them back from a parsed snapshot. On output the element group is written
 * before the plan nodes, and an empty group stops the export before any plan nodes are fetched.
 * SQL export writes the ancestor chain of each root plan node as node rows, and that root's
 * non-trivial bounds per buffered record as value rows. exportSummary first loads bundle
 * properties into three category bundles and then loads plan node entries.
 */
package app.tree;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class PlanExporter {

    /**
     * Pro displays take the renderer's entries; other displays start from the printer's entries,
     * which tally can replace with the renderer's.
     */
    public static void writePlan(CompactXmlWriter builder, Workspace plan, Category type, boolean fullProfile) {
        int tally = Element.getFlag();
        Bundle group = plan.getChannel(type);
        if (group.getElements().isEmpty()) {
            return;
        }
        PlanExporter.writeNodeGroup(builder, group, fullProfile);
        List<PlanNode> nodes;
        if (!Display.isPro()) {
            nodes = plan.getPrinter().getEntries(type);
            if (tally == 0) {
                nodes = plan.getRenderer().getEntries(type);
            }
        } else {
            nodes = plan.getRenderer().getEntries(type);
        }
        if (nodes.size() > 0) {
            PlanExporter.writeOperators(builder, nodes, fullProfile);
        }
    }

    private static void writeNodeGroup(CompactXmlWriter builder, Bundle group, boolean fullProfile) {
        int tally = Element.getFlag();
        List<Element> nodes = group.getElements();
        // A group with fewer than two elements writes nothing here, yet writePlan still goes on to
        // write the operators.
        if (nodes.size() < 2) {
            return;
        }
        // name opens the element and the value call at the end closes it with the same label, and
        // the close is still reached after an exception has been caught and reported.
        builder.name(labels[20]);
        try {
            // The group's own data is written first, then the member elements in list order.
            group.writeTo(builder, fullProfile);
            for (Element mem : nodes) {
                mem.writeTo(builder, fullProfile);
                if (tally == 0) {
                    return;
                }
            }
        }
        catch (Exception ex) {
            DialogReporter.reportError(labels[22], (Throwable)ex);
        }
        builder.value(labels[20]);
    }

    private static void writeOperators(CompactXmlWriter builder, List<PlanNode> operators, boolean fullProfile) {
        int tally = Element.fallbackFlag();
        // Follows the same open, report and close pattern as writeNodeGroup, with labels[6] around
        // the operators.
        builder.name(labels[6]);
        try {
            for (PlanNode tn : operators) {
                tn.writeTo(builder, fullProfile);
                if (tally != 0) {
                    return;
                }
            }
        }
        catch (Exception ex) {
            DialogReporter.reportError(labels[23], (Throwable)ex);
        }
        builder.value(labels[6]);
    }

    public static void exportPlan(SqlConnection conn, Workspace plan, Category fp) throws SQLException {
        // Unlike writePlan, this takes plan nodes from the printer whatever the display edition,
        // and SQL errors propagate as SQLException instead of being reported.
        DebugLog.logPair(labels[25], fp);
        Bundle group = plan.getChannel(fp);
        if (group.getElements().isEmpty()) {
            return;
        }
        PlanExporter.writeNodeRows(conn, group);
        List<PlanNode> nodes = plan.getPrinter().getEntries(fp);
        if (!nodes.isEmpty()) {
            PlanExporter.writeOperatorRows(conn, plan, nodes);
        }
    }

    private static void writeNodeRows(SqlConnection conn, Bundle group) throws SQLException {
        int tally = Element.getFlag();
        // One SqlWriter covers one table; finish runs before the writer is passed to logTotal.
        SqlWriter writer = new SqlWriter(conn, labels[29]);
        for (Element mem : group.getElements()) {
            mem.save(writer);
            if (tally == 0) {
                return;
            }
        }
        writer.finish();
        LogConsole.logTotal(Element.kindLabel(group.getCategory()), writer);
    }

    private static void writeOperatorRows(SqlConnection conn, Workspace plan, List<PlanNode> roots) throws SQLException {
        SqlWriter writer = new SqlWriter(conn, labels[21]);
        int tally = Element.fallbackFlag();
        SqlWriter valWriter = new SqlWriter(conn, labels[8]);
        // Tracks serials already written across all roots, so an ancestor shared by several roots
        // gets a single node row. Serials must be non-negative, because BitSet rejects negative
        // indexes.
        BitSet written = new BitSet();
        for (PlanNode tn : roots) {
            if (tally != 0) {
                return;
            }
            PlanNode cur = tn;
            // Walks up the ancestors; each node row is written only once
            while (cur != null) {
                if (!written.get(cur.getSerial())) {
                    written.set(cur.getSerial());
                    writer.put(labels[5], cur.getSerial());
                    writer.put(labels[9], cur.getStage().kind.name());
                    writer.put(labels[26], cur.getSource().getLabel());
                    PlanNode parent = cur.getParent();
                    // -1 marks a node without a parent.
                    writer.put(labels[1], parent == null ? -1 : parent.getSerial());
                    ThreatEntry k = cur.getKey();
                    // A missing key is stored as an empty name rather than null.
                    writer.put(labels[24], k == null ? "" : k.getName());
                    writer.put(labels[7], cur.getStage().getName());
                    writer.endRow();
                }
                cur = cur.getParent();
                if (tally != 0) break;
            }
            // Value rows belong to the root node only, not to the ancestors written above.
            int rootSerial = tn.getSerial();
            for (Record key : plan.getBuffers().getItems()) {
                LowerBound l = tn.getLowerBound(key);
                UpperBound q = tn.getUpperBound(key);
                FixedValue v = tn.getFixedValue(key);
                if (tally != 0) break;
                // A row is written when at least one of the three values is present and
                // non-trivial, and absent values are stored as empty strings. For example, a
                // non-trivial lower bound with null upper and fixed values gives a row with two
                // empty columns.
                if (l != null && !l.isTrivial() || q != null && !q.isTrivial() || v != null && (!v.isTrivial() || tally != 0)) {
                    valWriter.put(labels[10], rootSerial);
                    valWriter.put(labels[18], key.getTitle());
                    valWriter.put(labels[0], l == null ? "" : l.toString());
                    valWriter.put(labels[12], q == null ? "" : q.toString());
                    valWriter.put(labels[13], v == null ? "" : v.toString());
                    valWriter.endRow();
                }
                if (tally != 0) break;
            }
            if (tally != 0) break;
        }
        writer.finish();
        valWriter.finish();
    }

    public static void exportSummary(Workspace plan, Node2 snap) {
        // Enterprise and trial displays skip the whole import.
        if (Display.isEnterprise() || Display.isTrial()) {
            return;
        }
        PlanExporter.applyProperties(plan, snap);
        PlanExporter.exportEntries(plan, snap);
    }

    private static void applyProperties(Workspace plan, Node2 snap) {
        int tally = Element.getFlag();
        Bundle logBundle = plan.getChannel(Category.LOG);
        Bundle pkBundle = plan.getChannel(Category.PHYS);
        Bundle stBundle = plan.getChannel(Category.TEMPEST);
        Iterator<Node2> iterator = snap.getElementsByAnyTag(new String[]{labels[19], labels[28]}).iterator();
        Iterator<Node2> categories = null;
        while (iterator.hasNext()) {
            Node2 build = iterator.next();
            Iterator<Node2> iterator2 = build.getElementsByAnyTag(new String[]{labels[14], labels[4]}).iterator();
            // When tally is 0, the first build's bundle-tagged children are handed to the later
            // loop, which loads them into all three bundles instead of sorting them by segment.
            if (tally == 0) {
                categories = iterator2;
                break;
            }
            while (iterator2.hasNext()) {
                Node2 bundleElement = iterator2.next();
                // The segment attribute picks the bundle by case-insensitive comparison with three
                // labels, selecting the log, physical or tempest bundle; an element without the
                // attribute is skipped.
                String segment = bundleElement.getAttr(labels[11]);
                if (segment == null) {
                    continue;
                }
                if (segment.equalsIgnoreCase(labels[27])) {
                    Element.load(logBundle, bundleElement);
                }
                if (segment.equalsIgnoreCase(labels[16])) {
                    Element.load(pkBundle, bundleElement);
                }
                if (segment.equalsIgnoreCase(labels[2])) {
                    Element.load(stBundle, bundleElement);
                }
            }
        }
        if (categories == null) {
            // Without a handed-over iterator, category elements are searched across the whole
            // snapshot, and each one found is fed to all three bundles.
            categories = snap.getElementsByAnyTag(new String[]{labels[20], labels[17]}).iterator();
        }
        while (categories.hasNext()) {
            Node2 categoriesElement = categories.next();
            logBundle.loadFrom(categoriesElement);
            pkBundle.loadFrom(categoriesElement);
            stBundle.loadFrom(categoriesElement);
            if (tally == 0) {
                return;
            }
        }
    }

    private static void exportEntries(Workspace plan, Node2 snap) {
        int tally = Element.getFlag();
        // Each entry element under a matching tag becomes a plan node through PlanNode.load, which
        // is given the plan.
        for (Node2 elt : snap.getElementsByTag(labels[15])) {
            Iterator<Node2> entries = elt.getElementsByTag(labels[3]).iterator();
            if (!entries.hasNext() && tally == 0) {
                return;
            }
            while (entries.hasNext()) {
                PlanNode.load(plan, entries.next());
                if (tally == 0) break;
            }
        }
    }

    /**
     * A shared, index-addressed table of the tag, attribute, table, column and message labels used
     * throughout the class.
     */
    private static final String[] labels;

    // Decodes the label table from two encoded blobs
    static {
        String[] decoded = new String[30];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int segmentLength = 6;
        int pos = -1;
        int key = 123;
        boolean secondBlob = false;
        // Segments are decoded as in JoinPair's table, but the XOR key starts at 123. Once the
        // first blob is used up, the loop switches a single time to a second blob, resetting pos,
        // setting a segment length of 10 and key 110, and it stops when that blob is used up.
        while (blobLength > 0) {
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            segmentLength = 10;
            pos = -1;
            key = 110;
        }
        labels = decoded;
    }
}
