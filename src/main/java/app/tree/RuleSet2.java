/*
 * Holds the ScenarioModel rules of a Workspace and the Items built from them. Rules are added
 * directly or loaded from Node2 children, and they are written to a CompactXmlWriter.
 * getActiveRules drops any rule whose first item is no longer a tab in the Workspace; writing and
 * item building both read the rules through it. getItems builds the items of the active rules only
 * while its list is empty, and indexes them by module in itemsByKey, which applies then reads.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleSet2 {
    private final Workspace context;
    private final List<ScenarioModel> rules = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Item> extraItems = new ArrayList<>();
    private final Map<ModuleNode, List<Item>> itemsByKey = new HashMap<>();

    private final List<Record> options;

    public RuleSet2(Workspace context) {
        this.context = context;
        options = context.getBuffers().getItems();
    }

    /**
     * Returns an unused name.
     *
     * @return name
     */
    public String nextFreeName() {
        // Starts at the rule count, at least 1, and counts up until no rule has that name: with
        // rules named 1 and 2 the size is 2, the name 2 is taken, and 3 is returned.
        int suffix = Math.max(1, rules.size());
        while (findRule(String.valueOf(suffix)) != null) {
            suffix++;
        }
        return String.valueOf(suffix);
    }

    /**
     * Drops rules whose tab is gone and returns the rest.
     *
     * @return rules
     */
    public List<ScenarioModel> getActiveRules() {
        // Stale rules are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<ScenarioModel> previous = new ArrayList<>();
        for (ScenarioModel rule : rules) {
            boolean active = context.containsTab(rule.getFirstItem());
            if (!active) {
                previous.add(rule);
            }
        }
        rules.removeAll(previous);
        // Returns the internal list itself, so callers see, and can change, the stored rules.
        return rules;
    }

    /**
     * Adds a rule.
     *
     * @param rule rule info
     */
    public void addRule(ScenarioModel rule) {
        rules.add(rule);
    }

    /**
     * Returns the rule count.
     *
     * @return size
     */
    public int size() {
        return rules.size();
    }

    /**
     * Finds a rule by name.
     *
     * @param name name
     * @return rule info
     */
    public ScenarioModel findRule(String name) {
        // Any exception during the scan, such as a rule whose name is null, ends the search with
        // null.
        try {
            for (ScenarioModel rule : rules) {
                if (rule.getName().equals(name)) {
                    return rule;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Writes the rules.
     *
     * @param xml writer
     * @param keep include
     */
    public void writeRules(CompactXmlWriter xml, boolean keep) {
        // Opens with strings[1], writes each active rule and closes with strings[3]; a failing
        // rule is reported with strings[0] and stops the rules after it, but the closing value is
        // still written.
        xml.name(strings[1]);
        try {
            List<ScenarioModel> list = getActiveRules();
            for (ScenarioModel rule : list) {
                rule.writeTo(xml, keep);
            }
        } catch (Exception ex) {
            DialogReporter.reportError(context, strings[0], ex);
        }
        xml.value(strings[3]);
    }

    /**
     * Reads rules from a node.
     *
     * @param node node
     */
    public void loadRules(Node2 node) {
        if (node != null) {
            // Only children tagged strings[2] are read; a null from ScenarioModel.load is skipped,
            // and a null node loads nothing.
            List<Node2> children = node.getElementsByTag(strings[2]);
            for (Node2 child : children) {
                ScenarioModel rule = ScenarioModel.load(context, child);
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }
    }

    /**
     * Builds the items of all active rules and groups them by key.
     * @return items
     */
    public List<Item> getItems() {
        // A non-empty list means the items are already built; if the active rules yield no items,
        // the build runs again on every call.
        if (!items.isEmpty()) {
            return items;
        }
        List<ScenarioModel> list = getActiveRules();
        for (ScenarioModel rule : list) {
            List<Item> array = rule.createCombinations();
            items.addAll(array);
        }
        // One list per distinct ModuleNode, as decided by its equals and hashCode, with items in
        // build order.
        itemsByKey.clear();
        for (Item item : items) {
            ModuleNode key = item.getModule();
            List<Item> list2 = itemsByKey.get(key);
            if (list2 == null) {
                list2 = new ArrayList<>();
                itemsByKey.put(key, list2);
            }
            list2.add(item);
        }
        return items;
    }

    /**
     * Tells whether the rules combine the item with the module of the requirement.
     *
     * @param spec requirement
     * @param user item
     * @return whether a rule covers it
     */
    public boolean applies(Requirement spec, Record user) {
        // Called only for its side effect of building itemsByKey before the lookup.
        getItems();
        List<Item> list = itemsByKey.get(spec.getOwner());
        return list != null && list.contains(user);
    }

    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] values = new String[4];
        Arrays.fill(values, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunk = 5;
        int pos = -1;
        int key = 16;
        boolean lastPart = false;
        while (length > 0) {
            char[] chars = encoded.substring(++pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunk = 4;
            pos = -1;
            key = 11;
            lastPart = true;
        }
        strings = values;
    }

    private static Exception wrap(Exception e) {
        return e;
    }
}
