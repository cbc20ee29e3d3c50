package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

public class NodeLoader {
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        int key = 120;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public static Node2 loadRoot(GraphicsConfiguration graphicsconfiguration) throws SQLException, ConnectionException {
        int mode = Switches.loadMode();
        SqlConnection sqlconnection = null;
        try {
            sqlconnection = ConnectionPanel.showDialog(new ConnectionBuilder(), Display.getTitle(), graphicsconfiguration).openConnection();
            DebugLog.trace(strings[0]);
            DbQuery query = null;
            Statement statement = sqlconnection.createStatement();
            Throwable throwable = null;
            try {
                // A query that is no text returns no rows.
                ResultSet resultset = statement.execute(strings[2]) ? statement.getResultSet() : null;
                HashMap<Integer, Node2> hashmap = new HashMap<>();
                Node2 root = new Attributes(strings[1]);
                hashmap.put(0, root);
                fillNodes(hashmap, query, resultset);
                return root;
            } catch (Throwable error) {
                throwable = error;
                throw error;
            } finally {
                if (statement != null) {
                    if (throwable != null) {
                        try {
                            statement.close();
                        } catch (Throwable closeError) {
                            throwable.addSuppressed(closeError);
                            if (mode == 0) {
                                statement.close();
                            }
                        }
                    } else {
                        statement.close();
                    }
                }
            }
        } finally {
            if (sqlconnection != null) {
                try {
                    sqlconnection.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    private static void fillNodes(HashMap<Integer, Node2> hashmap, DbQuery dbquery, ResultSet resultset) throws SQLException {
        int mode = Switches.fillMode();
        while (resultset != null && resultset.next()) {
            NodeRow currentRow = new NodeRow(dbquery, resultset);
            String title = NodeRow.getTitle(currentRow);
            Node2 node = new Attributes(title);
            int ID = NodeRow.getNodeId(currentRow);
            hashmap.put(ID, node);
            int parentId = NodeRow.getParentId(currentRow);
            Node2 parent = hashmap.get(parentId);
            parent.appendChild(node);
            if (NodeRow.getLabel(currentRow) != null && !NodeRow.getLabel(currentRow).isEmpty()) {
                node.appendChild(new TextNode(NodeRow.getLabel(currentRow)));
            }
            if (mode != 0) {
                break;
            }
        }
    }
}
