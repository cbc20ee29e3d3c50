/*
 * Decides whether a node's config body, or any block above it, matches one of a list of name
 * matchers, and optionally requires the group to own at least one listed tag. The constructor
 * precomputes the label that toString returns. matches walks up the parent chain and hands the key
 * tests to matchesKey and the tag tests to hasAnyTag.
 */
package app.tree;

import java.util.List;
import java.util.Set;

public class RuleMatcher {
    private final String name;
    private final List<NamePair> matchers;
    private final List<TreeNode5> tags;
    private final List<ModuleNode> parts;
    private String label;

    private static final String FORMAT = decode("");

    /**
     * When parts is empty the label is the bare name; otherwise FORMAT is filled with the name and
     * the first part's tag description.
     */
    RuleMatcher(String name, List<NamePair> matchers, List<TreeNode5> tags, List<ModuleNode> parts) {
        String savedKey = Node.getCurrentPath();
        this.name = name;
        this.matchers = matchers;
        this.tags = tags;
        this.parts = parts;
        if (parts.isEmpty()) {
            label = name;
            if (savedKey == null) {
                return;
            }
        }
        String description = parts.get(0).describeTags();
        label = String.format(FORMAT, name, description);
    }

    // Stored string constants are XOR-encoded and decoded once at class load
    private static String decode(String packed) {
        char[] chars = packed.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (48 ^ keyAt(i)));
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every seven positions, so character i and character i+7 get the same mask;
     * decode combines it with 48 before the XOR.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 19;
            case 1:
                return 12;
            case 2:
                return 73;
            case 3:
                return 99;
            case 4:
                return 102;
            case 5:
                return 104;
            default:
                return 105;
        }
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns false when the node has no body. Each step tests a block's text against the
     * matchers, using the body's store name as the source. A step succeeds only if the tag check
     * on kc's own items also passes; otherwise the walk moves to the parent block until it reaches
     * null.
     */
    boolean matches(Node kw, NodeGroup kc) {
        String currentPath = Node.getCurrentPath();
        ConfigNode body = kw.getBody();
        if (body == null) {
            return false;
        }
        String source = body.getStore().getName();
        for (Node block = body; block != null; block = block.getParentNode()) {
            boolean b = matchesKey(source, block.getText());
            if (currentPath != null) {
                return b;
            }

            if (b && hasAnyTag(kc.getOwnItems())) {
                return true;
            }
            if (currentPath != null) {
                break;
            }
        }

        return false;
    }

    private boolean matchesKey(String source, String fullKeyword) {
        String currentPath = Node.getCurrentPath();
        for (NamePair nt : matchers) {
            boolean b = nt.matches(source, fullKeyword);
            if (currentPath != null) {
                return b;
            }
            if (b) {
                return true;
            }
            if (currentPath != null) {
                break;
            }
        }
        return false;
    }

    /**
     * A null or empty tag list imposes no restriction and returns true; otherwise a single tag
     * shared with the given set is enough.
     */
    private boolean hasAnyTag(Set<TreeNode5> tmp) {
        String currentPath = Node.getCurrentPath();
        if (tags == null || tags.isEmpty()) {
            return true;
        }
        for (TreeNode5 x : tags) {
            boolean b = tmp.contains(x);
            if (currentPath != null) {
                return b;
            }
            if (b) {
                return true;
            }
            if (currentPath != null) {
                break;
            }
        }
        return false;
    }

    List<ModuleNode> getParts() {
        return parts;
    }
}
