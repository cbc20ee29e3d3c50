package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NodeTree2
implements Iterable<TreeNode5> {
    private final SelectionSet tree;

    static SelectionSet treeOf(NodeTree2 nodeTree) {
        return nodeTree.tree;
    }

    public NodeTree2(DefinitionRegistry registry) {
        tree = new SelectionSet(registry);
    }

    public NodeTree2(NodeTree2 nodeTree) {
        tree = new SelectionSet(nodeTree.getRegistry());
        tree.addAll(nodeTree.tree);
    }

    public boolean isEmpty() {
        return tree.isSelectionEmpty();
    }

    public void add(TreeNode5 node) {
        if (node == null) {
            return;
        }
        tree.add(node);
    }

    public void copyFrom(NodeTree2 other) {
        tree.addAll(other.tree);
    }

    public void clear() {
        tree.clear();
    }

    public boolean contains(TreeNode5 node) {
        return tree.isInClosure(node);
    }

    public boolean containsName(String ... names) {
        String context = DefinitionRegistry.getContext();
        Collection<TreeNode5> selected = tree.getSelected();
        for (String name : names) {
            for (TreeNode5 node : selected) {
                boolean matches = node.getPrimaryName().equals(name);
                if (context != null) break;
                if (matches) return true;
            }
            if (context != null) return false;
        }
        return false;
    }

    @Override
    public Iterator<TreeNode5> iterator() {
        return new TreeIterator(this, null);
    }

    @Override
    public String toString() {
        return tree.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        NodeTree2 that = (NodeTree2)other;
        return tree.equals(that.tree);
    }

    @Override
    public int hashCode() {
        return tree.hashCode();
    }

    public void write(CompactXmlWriter writer) {
        String context = DefinitionRegistry.getContext();
        if (tree.closureSize() > 0) {
            writer.name(strings[0]);

            for (TreeNode5 node : this) {
                writer.name(strings[1]);
                writer.stringProperty("", node.getPrimaryName());
                writer.beginObject();
                if (context != null)
                    return;
            }

            writer.beginObject();
        }
    }

    public void readIgnored(String basePath, Node2 documentNode) {
        String context = DefinitionRegistry.getContext();
        if (documentNode == null) {
            return;
        }
        Node2 ignoredRoot = documentNode.findFirstByTag(strings[3]);
        if (ignoredRoot == null) {
            return;
        }
        List<Node2> ignoredNodes = ignoredRoot.getElementsByTag(strings[2]);

        for (Node2 ignoredNode : ignoredNodes) {
            String qualifiedName = ignoredNode.putAttr("", (String)null);
            TreeNode5 node = tree.getContext().find(qualifiedName);
            if (node == null) {
                LogConsole.verifyAndLog(qualifiedName, basePath);
                if (context != null)
                    tree.add(node);
            } else {
                tree.add(node);
            }
            if (context != null)
                break;
        }
    }

    public DefinitionRegistry getRegistry() {
        return tree.getContext();
    }

    public SelectionSet getTree() {
        return tree;
    }

    private static final String[] strings;
    static {
        // Decodes the string table from two encoded blobs, each a sequence of length-prefixed chunks
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\b';
        int key = 18;
        boolean secondBlob = false;
        int pos = -1;
        while (blobLength > 0) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0006';
            key = 24;
            pos = -1;
        }
        strings = decoded;
    }
}
