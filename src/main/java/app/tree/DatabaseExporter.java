/*
 * Exports the application's in-memory trees and catalogs into a database chosen through a
 * connection dialog, as one transaction. exportDatabase opens the connection, turns off
 * auto-commit, calls the five row writers in a fixed order, and commits only after all of them
 * return. A failure leaves the transaction flag set, so the connection is rolled back before it is
 * closed. Each writer runs a statement from the static string table, then streams rows through
 * SqlWriter objects with put, endRow and finish, numbering rows in steps of 10. The extended flag
 * adds a second writer for unmarked or unregistered entries and turns on the group and header
 * writers, which otherwise return at once.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

public class DatabaseExporter {

    /**
     * Shared table of statement texts, put keys and messages; every method reads it by fixed
     * index, so an entry's index is its identity.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[37];
        // Every slot starts as an empty string, so any index the decoder does not fill reads as an
        // empty string rather than null.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLen = data.length();
        int partLen = 8;
        // Starts at -1 because each pass increments pos before cutting a chunk.
        int pos = -1;
        int key = 88;
        boolean secondPart = false;
        while (dataLen > 0) {
            // получаем кусок данных заданной длины
            pos++;
            // After a chunk, pos points at the length character that follows it; the increment
            // above skips that character before the next chunk is cut.
            String part = data.substring(pos, pos + partLen);
            // декодируем все символы куска
            char[] chars = part.toCharArray();
            int m = 0;
            do {
                int mask;
                // The mask repeats every 7 character positions; for example, positions 2 and 9
                // both use case 2.
                switch (m % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                // Each character is XORed with the current key combined with the position mask.
                chars[m] ^= key ^ mask;
                m++;
            } while (m < chars.length);
            // count keeps growing across both parts, so the second part fills the slots after the
            // first.
            decoded[count++] = new String(chars).intern();
            if ((pos += partLen) < dataLen) {
                // длина следующего куска хранится в самих данных
                partLen = data.charAt(pos);
                continue;
            }
            // The loop stops only after the second part runs out.
            if (secondPart) {
                break;
            }
            // переходим ко второй части данных
            data = "";
            dataLen = data.length();
            // The second part uses its own first chunk length and key, and pos restarts at -1 for
            // the same reason as above.
            partLen = 16;
            pos = -1;
            key = 116;
            secondPart = true;
        }

        strings = decoded;
    }

    /**
     * extended selects whether unmarked and unregistered entries, groups and headers are written
     * as well; cfg is passed to the dialog and to the error report.
     */
    public static void exportDatabase(
            final boolean extended,
            final GraphicsConfiguration cfg) {
        SqlConnection connection = null;
        boolean transaction = false;
        try {
            ConnectionBuilder state = ConnectionPanel.showDialog(
                    new ConnectionBuilder(),
                    ResourceHub.getPrimaryName(),
                    cfg);
            // A cancelled dialog returns before any logging or transaction work, and the cleanup
            // below is skipped.
            if (state == null) {
                return;
            }

            connection = state.openConnection();
            if (connection == null) {
                return;
            }

            String[] strs = DatabaseExporter.strings;
            // Logs the start message built around the connection's text form, with an empty writer
            // array.
            LogConsole.logTotal(new StringBuilder().append(strs[22]).append(connection).append(strs[21]).toString(), new SqlWriter[0]);
            ExportLog.startBlock();
            // From here until commit, every row is written inside one transaction.
            connection.setAutoCommit(false);
            // Stays true until commit succeeds, so a failure in any writer, or in commit itself,
            // triggers the rollback below.
            transaction = true;
            // The order is types, kinds, groups, items, then headers; each writer runs its own
            // setup statement before writing rows.
            writeTypeRows(connection, extended);
            writeKindRows(connection, extended);
            writeGroupRows(connection, extended);
            writeItemRows(connection, extended);
            writeHeaderRows(connection, extended);
            DebugLog.info(strs[3]);
            connection.commit();
            transaction = false;
            // The success message is shown only after the commit.
            DialogReporter.showInfo(TextUtil.localize(strs[31]), connection.toString());
        } catch (SQLException ex) {
            // SQL errors go to DbFactory's error display; any other exception is unwrapped, logged
            // and reported against cfg with its message.
            DbFactory.showError(ex);
        } catch (Exception e) {
            DebugLog.unwrap(e);
            DialogReporter.reportFault(cfg, DatabaseExporter.strings[30], e.getMessage());
        }
        // Reached after success and after any caught exception.
        ExportLog.endBlock();
        try {
            // Undoes every row written before the failure.
            if (transaction) {
                connection.rollback();
            }
            connection.close();
        } catch (Exception e) { /* best-effort cleanup */
        }
    }

    /**
     * Writes the nodes from the main service in their order: marked nodes always, unmarked nodes
     * only when secondary is true, each kind to its own writer.
     */
    private static void writeTypeRows(SqlConnection dbc, boolean secondary)
            throws SQLException {
        Connection conn = dbc.getConnection();
        // Read once before the loop; if it is nonzero, the first iteration returns before writing
        // a row, and finish and the log are skipped.
        int flag = SqlWriter.currentFlags();
        Statement stmt = conn.createStatement();
        SqlWriter nonRegistered = null;
        // The unregistered writer exists only in secondary mode, and rows reach it only in that
        // mode.
        if (secondary) {
            String[] strs = DatabaseExporter.strings;
            DbFactory.execute(dbc, stmt, strs[10]);
            nonRegistered = new SqlWriter(dbc, strs[34]);
        }
        String[] strs = DatabaseExporter.strings;
        DbFactory.execute(dbc, stmt, strs[35]);
        int regIdx = 1, unregIdx = 1;
        SqlWriter registered = new SqlWriter(dbc, strs[19]);
        for (TreeNode5 s : ResourceHub.getMainService().getOrderedNodes()) {
            if (flag != 0) {
                return;
            }
            if (!s.isMarked()) {
                if (!secondary) {
                    continue;
                }

                nonRegistered.put(strs[24], s.getPrimaryName());
                TreeNode5 parent = s.getParent();
                nonRegistered.put(strs[18], parent == null ? "" : parent.getPrimaryName());
                // Each writer has its own counter, so for marked, unmarked, marked, the registered
                // rows get 10 and 20 and the unregistered row gets 10.
                nonRegistered.put(strs[8], unregIdx++ * 10);
                nonRegistered.put(strs[26], s.getQualifiedName());
                nonRegistered.endRow();
            } else {
                registered.put(strs[24], s.getPrimaryName());
                TreeNode5 parent = s.getParent();
                registered.put(strs[18], parent == null ? "" : parent.getPrimaryName());
                registered.put(strs[8], regIdx++ * 10);
                registered.put(strs[26], s.getQualifiedName());
                registered.endRow();
            }
            if (flag != 0) {
                break;
            }
        }
        try {
            if (nonRegistered != null) {
                nonRegistered.finish();
            }
        } catch (SQLException err) {
            throw err;
        }
        registered.finish();
        // nonRegistered is passed as null when secondary is false.
        LogConsole.logTotal(strs[16], nonRegistered, registered);
    }

    /**
     * Writes footnotes in the order from ItemRegistry.sorted(), split into marked and unmarked
     * writers as in writeTypeRows.
     */
    private static void writeKindRows(SqlConnection dbc, boolean secondary)
            throws SQLException {
        final String flagName = DatabaseExporter.strings[17];
        // The feature flag named by table entry 17 decides whether ignore-case footnotes are
        // written.
        boolean flag = FeatureFlags.isEnabled(flagName);
        Statement stmt = dbc.getConnection().createStatement();
        int flag2 = SqlWriter.currentFlags();
        SqlWriter nonRegistered = null;
        if (secondary) {
            DbFactory.execute(dbc, stmt, DatabaseExporter.strings[6]);
            nonRegistered = new SqlWriter(dbc, DatabaseExporter.strings[1]);
        }
        DbFactory.execute(dbc, stmt, DatabaseExporter.strings[4]);
        int regIdx = 1, unregIdx = 1;
        SqlWriter registered = new SqlWriter(dbc, DatabaseExporter.strings[15]);
        for (Footnote t : (List<Footnote>) ItemRegistry.sorted()) {
            if (flag2 != 0) {
                return;
            }
            // Strict-match footnotes are never written while the flags are zero.
            if (t.isStrictMatch() && flag2 == 0) {
                continue;
            }
            // Ignore-case footnotes are skipped unless the feature flag is on.
            if (t.isIgnoreCase() && !flag && flag2 == 0) {
                continue;
            }
            if (!t.isMarked()) {
                if (!secondary) {
                    continue;
                }

                nonRegistered.put(DatabaseExporter.strings[33], t.getQualifiedName());
                Footnote parent = t.getParent();
                nonRegistered.put(DatabaseExporter.strings[7], parent == null ? "" : parent.getQualifiedName());
                // Same step of 10 per writer: the third unmarked footnote gets 30.
                nonRegistered.put(DatabaseExporter.strings[20], unregIdx++ * 10);
                nonRegistered.put(DatabaseExporter.strings[11], t.getLabel());
                nonRegistered.endRow();
            } else {
                registered.put(DatabaseExporter.strings[33], t.getQualifiedName());
                Footnote parent = t.getParent();
                registered.put(DatabaseExporter.strings[7], parent == null ? "" : parent.getQualifiedName());
                registered.put(DatabaseExporter.strings[20], regIdx++ * 10);
                registered.put(DatabaseExporter.strings[11], t.getLabel());
                registered.endRow();
            }
            if (flag2 != 0) {
                break;
            }
        }
        try {
            if (nonRegistered != null) {
                nonRegistered.finish();
            }
        } catch (SQLException err) {
            throw err;
        }
        registered.finish();
        LogConsole.logTotal(DatabaseExporter.strings[0], nonRegistered, registered);
    }

    /**
     * Writes every TypeInfo from ItemRegistry2 into one writer, with no marked/unmarked split;
     * without secondary it writes nothing.
     */
    private static void writeGroupRows(SqlConnection dbc, boolean secondary)
            throws SQLException {
        int flag = SqlWriter.currentFlags();
        if (!secondary) {
            return;
        }

        Statement stmt = dbc.getConnection().createStatement();
        DbFactory.execute(dbc, stmt, DatabaseExporter.strings[27]);
        SqlWriter writer = new SqlWriter(dbc, DatabaseExporter.strings[32]);
        int idx = 1;
        for (TypeInfo g : (List<TypeInfo>) ItemRegistry2.getAll()) {
            // seq is taken before the flag check, so the first group gets 1 and its position is
            // 10.
            int seq = idx++;
            writer.put(DatabaseExporter.strings[33], g.getQualifiedName());
            TypeInfo parent = g.getParent();
            if (flag != 0) {
                break;
            }
            writer.put(DatabaseExporter.strings[7], parent == null ? "" : parent.getQualifiedName());
            writer.put(DatabaseExporter.strings[20], seq * 10);
            writer.put(DatabaseExporter.strings[11], g.getLabel());
            writer.endRow();
            if (flag != 0) {
                break;
            }
        }
        writer.finish();
        LogConsole.logTotal(DatabaseExporter.strings[14], writer);
    }

    /**
     * Writes the flat catalog entries, split on isRegistered into two writers, with the same skip
     * and numbering rules as writeTypeRows.
     */
    private static void writeItemRows(SqlConnection dbc, boolean secondary)
            throws SQLException {
        int flag = SqlWriter.currentFlags();
        Statement stmt = dbc.getConnection().createStatement();
        SqlWriter nonRegistered = null;
        if (secondary) {
            String[] strs = DatabaseExporter.strings;
            DbFactory.execute(dbc, stmt, strs[36]);
            nonRegistered = new SqlWriter(dbc, strs[9]);
        }
        DbFactory.execute(dbc, stmt, DatabaseExporter.strings[25]);
        int regIdx = 1, unregIdx = 1;
        SqlWriter registered = new SqlWriter(dbc, DatabaseExporter.strings[29]);
        // Entries are keyed by getKey and labelled by getTitle; a parent's key goes in the parent
        // column, or an empty string for a root.
        for (ThreatEntry e : ThreatCatalog.getFlatEntries()) {
            if (flag != 0) {
                return;
            }
            if (!e.isRegistered()) {
                if (!secondary) {
                    continue;
                }

                nonRegistered.put(DatabaseExporter.strings[33], e.getKey());
                ThreatEntry parent = e.getParent();
                nonRegistered.put(DatabaseExporter.strings[7], parent == null ? "" : parent.getKey());
                nonRegistered.put(DatabaseExporter.strings[20], unregIdx++ * 10);
                nonRegistered.put(DatabaseExporter.strings[11], e.getTitle());
                nonRegistered.endRow();
            } else {
                registered.put(DatabaseExporter.strings[33], e.getKey());
                ThreatEntry parent = e.getParent();
                registered.put(DatabaseExporter.strings[7], parent == null ? "" : parent.getKey());
                registered.put(DatabaseExporter.strings[20], regIdx++ * 10);
                registered.put(DatabaseExporter.strings[11], e.getTitle());
                registered.endRow();
            }
            if (flag != 0) {
                break;
            }
        }
        try {
            if (nonRegistered != null) {
                nonRegistered.finish();
            }
        } catch (SQLException err) {
            throw err;
        }
        registered.finish();
        LogConsole.logTotal(DatabaseExporter.strings[23], nonRegistered, registered);
    }

    /**
     * Writes the cached items with their text, parent text, position and tooltip; it reads
     * SqlWriter.currentMode rather than currentFlags.
     */
    private static void writeHeaderRows(SqlConnection dbc, boolean secondary)
            throws SQLException {
        int flag = SqlWriter.currentMode();
        if (!secondary) {
            return;
        }
        Statement stmt = dbc.getConnection().createStatement();
        String[] strs = DatabaseExporter.strings;
        DbFactory.execute(dbc, stmt, strs[28]);
        SqlWriter writer = new SqlWriter(dbc, strs[5]);
        List<TreeItem2> items = ResourceHub.getCachedItems();
        // seq is both the list index and the position source: item 0 gets 10 and item 2 gets 30.
        int seq = 0;
        String message;
        while (true) {
            if (seq < items.size()) {
                TreeItem2 it = items.get(seq);
                // message holds the current key, so leaving the loop at the zero-mode check below
                // logs the first item's key.
                message = it.getKey();
                // при нулевом режиме выходим, не закрывая запись
                if (flag == 0) {
                    break;
                }
                // An item whose key equals table entry 13 is also logged as a pair through
                // DebugLog.
                if (message.equals(strs[13])) {
                    DebugLog.logPair(strs[2], it.getKey());
                }
                writer.put(strs[33], it.getText());
                TreeItem2 parent = it.getParentNode();
                writer.put(strs[7], parent == null ? "" : parent.getText());
                writer.put(strs[20], (seq + 1) * 10);
                writer.put(strs[11], it.getTooltip());
                writer.endRow();
                seq++;
                if (flag != 0) {
                    continue;
                }
            }
            // Reached when every item has been written or the list is empty; message is then
            // replaced with table entry 12.
            writer.finish();
            message = strs[12];
            break;
        }
        // Logs either table entry 12 or, after an early exit, the first item's key.
        LogConsole.logTotal(message, writer);
    }
}
