/*
 * Keeps, per scope record, an expected status and an optional override for each tree node, and
 * shows the mismatches as a four-column Swing table. updateStatus stores an override as the string
 * form of a cell value. buildTable recomputes each node's status for a scope and lists only the
 * nodes whose expectation differs or that carry an override. Header and log strings come from a
 * table unpacked once at class load.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class StatusTableBuilder {
    private ScoreEvaluator2 project;
    /**
     * The outer key is the scope record and the inner key is the node; a scope with no inner map
     * makes buildTable return null.
     */
    private Map<Record, Map<Node, StatusEntry>> statusByScope;
    private static final String[] COLUMN_NAMES;

    static {
        // All five slots start as empty strings, so a slot that no segment fills is still
        // non-null; the second segment starts at the index the first one returned.
        String[] names = new String[5];
        Arrays.fill(names, "");
        int count = unpack(names, 0, "", 4, 90);
        unpack(names, count, "", 6, 82);
        COLUMN_NAMES = names;
    }

    // Splits a packed segment into XOR-encoded strings; each entry after the first is preceded by its length
    private static int unpack(String[] out, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (packed.length() > 0) {
            out[index++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return index;
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key ^ keyAt(i)));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 103;
            case 1:
                return 35;
            case 2:
                return 95;
            case 3:
                return 111;
            case 4:
                return 67;
            case 5:
                return 124;
            default:
                return 47;
        }
    }

    /**
     * With no entry for g under s, it logs g and returns; otherwise the override becomes
     * st.toString(). Exceptions go to DebugLog.unwrap instead of propagating.
     */
    public void updateStatus(Node g, Record s, CellValue st) {
        String previousKey = Node.getCurrentPath();
        try {
            if (statusByScope.get(s).get(g) == null) {
                DebugLog.logPair(COLUMN_NAMES[1], g);
                if (previousKey == null) {
                    return;
                }
            }
            statusByScope.get(s).get(g).override = st.toString();
        } catch (Exception ex) {
            DebugLog.unwrap(ex);
        }
    }

    /**
     * Headers use slots 0, 3, 2 and 4 in that order, each passed through TextUtil.text.
     */
    private String[] columnHeaders() {
        return new String[]{TextUtil.text(COLUMN_NAMES[0]), TextUtil.text(COLUMN_NAMES[3]), TextUtil.text(COLUMN_NAMES[2]), TextUtil.text(COLUMN_NAMES[4])};
    }

    public JTable buildTable(Record scope) {
        String currentPath = Node.getCurrentPath();
        Map<Node, StatusEntry> result = statusByScope.get(scope);
        if (result == null) {
            return null;
        }
        List<Node> nodes = project.getSourceSet().collectItems(true, true, true);
        List<String[]> rows = new ArrayList();
        List<Color[]> colors = new ArrayList();

        for (Node n : nodes) {
            ConfigNode grp = n.getBody();
            if (grp == null && currentPath == null) {
                continue;
            }
            Outcome kc = grp.findMatch(project, scope);
            String computed = Position.M_M.format(grp, kc);
            StatusEntry entry = result.get(n);
            // A row is kept when the stored expectation differs from the computed status or an
            // override exists. Example: expected A, no override, computed A gives no row. Override
            // B gives a row with column 2 yellow because A differs from B, and column 3 orange
            // because the computed A differs from B.
            if (!entry.expected.equals(computed) || entry.override != null) {
                String[] row = new String[4];
                rows.add(row);
                Color[] color = new Color[4];
                colors.add(color);
                row[0] = n.getText();
                row[1] = entry.expected;
                String view = entry.override == null ? "" : entry.override;
                if (!entry.expected.equals(view)) {
                    color[2] = Color.YELLOW;
                }

                row[2] = view;
                if (entry.override != null && !computed.equals(view)) {
                    color[3] = Color.ORANGE;
                }

                row[3] = computed;
            }

            if (currentPath != null) {
                break;
            }
        }

        // Column 0 keeps the default renderer; columns 1 to 3 take their background from colors,
        // whose entries line up index by index with rows.
        JTable table = new JTable(rows.toArray(new Object[rows.size()][]), columnHeaders());
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(1).setCellRenderer(new ColoredCellRenderer(this, colors, 1));
        cm.getColumn(2).setCellRenderer(new ColoredCellRenderer(this, colors, 2));
        cm.getColumn(3).setCellRenderer(new ColoredCellRenderer(this, colors, 3));
        return table;
    }
}
