/*
 * Describes a named rule that matches a tree item when it or one of its ancestors carries a listed
 * alias, optionally narrowed by the groups a region owns. The constructor fixes a display
 * description that toString returns, and matches relies on two private helpers for the alias and
 * group checks.
 */
package app.tree;

import java.util.List;
import java.util.Set;

public class MatchRule {

    private final String name;
    private final List<TreeItem2> aliases;
    private final List<TreeNode5> groups;
    private final List<ModuleNode> items;
    private String description;

    private static final String descriptionFormat;

    static {
        // The format string is stored XOR-encoded and decoded once at class load
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 81;
                    break;
                case 4:
                    key = 22;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 116;
                    break;
            }
            // Each char is XORed with 18 combined with a key picked by its index modulo 7, so the
            // key pattern repeats every seven characters.
            chars[i] = (char) (chars[i] ^ (18 ^ key));
        }
        descriptionFormat = new String(chars).intern();
    }

    public MatchRule(String name, List<TreeItem2> aliases, List<TreeNode5> groups, List<ModuleNode> items) {
        this.name = name;
        this.aliases = aliases;
        this.groups = groups;
        this.items = items;

        // With no items the description is just the name; otherwise the name and the first item's
        // name fill the decoded format.
        if (items.isEmpty()) this.description = name;
        else this.description = String.format(descriptionFormat, name, items.get(0).getName());
    }

    @Override
    public String toString() {
        return description;
    }

    // Walks from the context up through its parents; a match needs an alias hit and, if given, a group hit
    public boolean matches(TreeItem2 context, NodeGroup worldGuardRegion) {
        if (context == null) {
            return false;
        }

        for (TreeItem2 current = context; current != null; current = current.getParentNode()) {
            boolean currentMatches = hasAlias(current.getText());

            if (currentMatches) {
                if (worldGuardRegion == null) {
                    return true;
                }

                if (matchesGroups(worldGuardRegion.getOwnItems())) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean hasAlias(String language) {
        for (TreeItem2 alias : aliases) {
            // The comparison ignores case, so an alias key of "Main" matches the text "main".
            if (alias.getKey().equalsIgnoreCase(language)) {
                return true;
            }
        }

        return false;
    }

    private boolean matchesGroups(Set<TreeNode5> nodes) {
        // When no groups are configured, any region is accepted.
        if (groups == null || groups.isEmpty()) {
            return true;
        }

        for (TreeNode5 group : groups) {
            // One shared group is enough for a match.
            if (nodes.contains(group)) {
                return true;
            }
        }

        return false;
    }

    public List<ModuleNode> getItems() {
        return items;
    }
}
