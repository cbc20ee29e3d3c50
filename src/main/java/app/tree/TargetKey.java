package app.tree;

import java.util.Arrays;
import java.util.Objects;

/**
 * Key made of a node group, a record and a tree node, with a cached hash.
 */
public class TargetKey {

    private NodeGroup owner;
    private Record scope;

    private Node node;
    private int cachedHash;

    private static final String[] strings;

    static {
        // Decodes the text fragments from their packed form
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 68;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            position = -1;
            key = 91;
            lastBlock = true;
        }
        strings = decoded;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (owner != null) {
            out.append(strings[1]).append(owner.getName()).append(strings[2]);
        }
        out.append(strings[3]).append(scope.getTitle()).append(strings[4]);
        out.append(strings[0]).append(node.getText());
        return out.toString();
    }

    public TargetKey() {
    }

    TargetKey(TargetKey other) {
        this.set(other.owner, other.scope, other.node);
    }

    public TargetKey(NodeGroup owner, Record scope, Node node) {
        this.set(owner, scope, node);
    }

    public TargetKey set(NodeGroup owner, Record scope, Node node) {
        this.owner = owner;
        this.scope = scope;
        this.node = node;
        cachedHash = 0;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TargetKey that = (TargetKey) o;
        if (!Objects.equals(node, that.node)) {
            return false;
        }
        if (!Objects.equals(scope, that.scope)) {
            return false;
        }
        if (!Objects.equals(owner, that.owner)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            cachedHash = 31 * cachedHash + (owner != null ? owner.hashCode() : 0);
            cachedHash = 31 * cachedHash + (scope != null ? scope.hashCode() : 0);
            cachedHash = 31 * cachedHash + (node != null ? node.hashCode() : 0);
        }
        return cachedHash;
    }

    public NodeGroup getOwner() {
        return owner;
    }

    public Record getScope() {
        return scope;
    }

    public Node getNode() {
        return node;
    }
}
