package app.tree;

import java.util.Arrays;
import java.util.Objects;

public class EntityKey {
    private NodeGroup scope;
    private Record locator;
    private int hash;
    private static final String[] strings;

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (scope != null) {
            s.append(strings[2]).append(scope.getName()).append(strings[0]);
        }
        if (locator != null) {
            s.append(strings[1]).append(locator.getTitle());
        }
        return s.toString();
    }

    public EntityKey() {
    }

    EntityKey(NodeGroup scope, Record locator) {
        set(scope, locator);
    }

    EntityKey set(NodeGroup scope, Record locator) {
        this.scope = scope;
        this.locator = locator;
        this.hash = 0;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityKey that = (EntityKey) o;
        if (!Objects.equals(locator, that.locator)) return false;
        if (!Objects.equals(scope, that.scope)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            hash = 31 * hash + (scope != null ? scope.hashCode() : 0);
            hash = 31 * hash + (locator != null ? locator.hashCode() : 0);
        }
        return hash;
    }

    public NodeGroup getScope() {
        return scope;
    }

    public Record getLocator() {
        return locator;
    }

    // decodes the string table
    static {
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int position = -1;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 43;
                }
                chars[index] = (char) (chars[index] ^ (7 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
    }
}
