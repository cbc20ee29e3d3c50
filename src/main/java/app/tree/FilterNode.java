/*
 * Evaluates a tree of filter expressions against an Item, where text picks the test and the node's
 * own data feeds it. Leaf tests read the id set, the type set or the rule set; combining tests
 * recurse into children. The add methods create each collection on first use, so a node holds only
 * the data it was given. The text is compared against each label in a fixed order and the first
 * equal one decides the branch, so the order of the checks matters.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterNode {

    String text;
    ArrayList<FilterNode> children;

    private HashSet<CatalogKey> ids;
    private HashSet<TreeNode5> types;
    private RuleSet rules;

    private static final String[] LABELS = { "", "", "", "", "", "", "" };

    public FilterNode(String text) {
        this.text = text;
    }

    public FilterNode(Boolean value) {
        // The flag picks between the first and last labels, giving a node whose meaning comes only
        // from that label.
        this(value ? LABELS[0] : LABELS[6]);
    }

    @Override
    public String toString() {
        return text;
    }


    boolean matches(Item item) {
        // In debug mode each loop below scans every element; otherwise the first element's result
        // is returned directly, and an empty collection falls through to the default after the
        // loop.
        boolean id = Evaluator.isDebugMode();
        if (text.equals(LABELS[5])) {
            return true;
        }

        if (text.equals(LABELS[4])) {
            return false;
        }

        if (text.equals("".intern())) {
            // ids, types, rules and children are read without null checks, so the matching add
            // method must have run before a node with this test is evaluated.
            return ids.contains(item.getAxis());
        }

        if (text.equals("".intern())) {
            return item.getModule().hasAllTags(types);
        }

        if (text.equals("".intern())) {
            boolean contextA;
            NodeGroup ownerRef = item.getModule().getProfile();
            // In debug mode this is true when any type is in the profile's options or its own
            // items; outside it only the options of the first type are checked.
            for (TreeNode5 type : types) {
                contextA = ownerRef.getOptions().contains(type);
                if (!id) return contextA;
                if (contextA) return true;
                if (ownerRef.getOwnItems().contains(type)) return true;
                if (!id) break;
            }
            return false;
        }

        if (text.equals("".intern())) {
            boolean content;
            for (ModuleNode worker : item.getModule().getDependents()) {
                content = worker.hasAllTags(types);
                if (!id) return content;
                if (content) return true;
                if (!id) break;
            }
            return false;
        }

        if (text.equals("".intern())) {
            ThreatEntry entry = item.getKey();
            if (entry == null) return false;

            boolean capturing;
            for (ThreatEntry edge : rules.getEntries()) {
                capturing = entry.dependsOn(edge);
                if (!id) return capturing;
                if (capturing) return true;
                if (!id) break;
            }
            return false;
        }

        if (text.equals(LABELS[1])) {
            boolean cur;
            // In debug mode every child must match, and an empty list gives true; outside it the
            // first child alone decides.
            for (FilterNode current : children) {
                cur = current.matches(item);
                if (!id) return cur;
                if (!cur) return false;
                if (!id) break;
            }
            return true;
        }
        if (text.equals(LABELS[2])) {
            boolean chosen;
            for (FilterNode option : children) {
                chosen = option.matches(item);
                if (!id) return chosen;
                if (chosen) return true;
                if (!id) break;
            }
            return false;
        }
        // Text that matches no label is logged and treated as a non-match.
        DebugLog.logPair(LABELS[3], (Object) text);
        return false;
    }

    public void addId(CatalogKey id) {
        if (ids == null) {
            ids = new HashSet<>();
        }
        ids.add(id);
    }

    public void addType(TreeNode5 type) {
        if (types == null) {
            types = new HashSet<>();
        }
        types.add(type);
    }

    public void addRule(ThreatEntry rule) {
        if (rules == null) {
            rules = new RuleSet();
        }
        rules.add(rule);
    }

    public void addChild(FilterNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

}
