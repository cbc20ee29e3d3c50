package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

class NodeRow {
    private final int nodeId;
    private final int parentId;
    private final String title;
    private final String label;
    private static final String[] strings;

    // Decodes the packed string table; the second block uses its own key.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 91;
        boolean firstPart = true;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (firstPart) {
                data = "";
                dataLength = "".length();
                chunkLength = '\t';
                pos = -1;
                key = 29;
                firstPart = false;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    NodeRow(DbQuery query, ResultSet resultset) throws SQLException {
        String as[] = strings;
        nodeId = query.readInt(resultset, as[3]);
        parentId = query.readInt(resultset, as[0]);
        title = query.readString(resultset, as[2]);
        label = query.readString(resultset, as[1]);
    }

    static String getTitle(NodeRow row) {
        return row.title;
    }

    static int getNodeId(NodeRow row) {
        return row.nodeId;
    }

    static int getParentId(NodeRow row) {
        return row.parentId;
    }

    static String getLabel(NodeRow row) {
        return row.label;
    }
}
