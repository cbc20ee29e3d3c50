/*
 * Tree node whose visible flag hides it from its parent's getChildCount and getChildAt, so a JTree
 * that reads through those methods sees only visible children, while children of other types
 * always count. The child vector still holds every child, and getChildAt maps a counted index back
 * to a real position by scanning. When FilterableTree.guard() returns non-zero, each loop stops
 * after the first child.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class VisibleTreeNode extends DefaultMutableTreeNode {
    public boolean visible;
    {
        // New nodes from either constructor start visible.
        visible = true;
    }

    public VisibleTreeNode() {
        super();
    }

    public VisibleTreeNode(Object object) {
        super(object);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Collects the children that are VisibleTreeNode instances whatever their visible flag;
     * children of other types are left out.
     */
    public List<VisibleTreeNode> visibleChildren() {
        int state = FilterableTree.guard();
        List<VisibleTreeNode> list = new ArrayList<>();
        for (Object o : children) {
            if (o instanceof VisibleTreeNode) {
                list.add((VisibleTreeNode) o);
            }
            if (state != 0) {
                break;
            }
        }
        return list;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        int state = FilterableTree.guard();
        // A node with no child vector has no child at any index.
        if (children == null) {
            throw new ArrayIndexOutOfBoundsException(messages[1]);
        }

        // index counts every child scanned, while vidx counts only visible children and children
        // of other types. For example, with children [A shown, B hidden, C shown], getChildAt(1)
        // leaves vidx at 0 for A and B, reaches 1 at C, and returns the child at index 2.
        int index = -1, vidx = -1;
        for (Object kid : children) {
            if (kid instanceof VisibleTreeNode child) {
                if (child.isVisible()) vidx++;
                if (state != 0) vidx++;
            } else vidx++;

            ++index;
            if (vidx == childIndex) return (TreeNode) children.elementAt(index);
            if (state != 0) {
                break;
            }
        }
        // An index at or past the number of counted children runs through the whole scan and ends
        // here.
        throw new ArrayIndexOutOfBoundsException(messages[0]);
    }

    @Override
    public int getChildCount() {
        int state = FilterableTree.guard();
        if (children == null) {
            return 0;
        }

        int count = 0;
        for (Object o : children) {
            if (state != 0) {
                return o instanceof VisibleTreeNode ? 1 : 0;
            }
            if (o instanceof VisibleTreeNode) {
                VisibleTreeNode visibleTreeNode = (VisibleTreeNode) o;
                if (visibleTreeNode.isVisible()) count++;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Filled once when the class is initialized, before any getChildAt call can read it.
     */
    private static final String[] messages = decodeMessages();

    // XOR-decodes a string table whose parts after the first are each prefixed by their length.
    private static String[] decodeMessages() {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int len = encoded.length();
        int partLength = 15;
        int offset = -1;
        while (len > 0) {
            offset++;
            char[] part = encoded.substring(offset, offset + partLength).toCharArray();
            int i = 0;
            do {
                int mask = switch (i % 7) {
                    case 0 -> 76;
                    case 1 -> 67;
                    case 2 -> 85;
                    case 3 -> 62;
                    case 4 -> 90;
                    case 5 -> 11;
                    default -> 40;
                };
                part[i] = (char) (part[i] ^ (35 ^ mask));
                i++;
            } while (i < part.length);
            decoded[count++] = new String(part).intern();
            offset += partLength;
            if (offset >= len) {
                return decoded;
            }
            partLength = encoded.charAt(offset);
        }
        return decoded;
    }
}
