/*
 * Abstract rule node that also turns a parsed element tree into rule nodes. parse chooses between
 * a list of text branches, each compiled into a RuleSelector, and a structured form whose tags
 * nest into Conjunction, Disjunction and attribute-built RuleSelector nodes through parseList,
 * parseSet and parseRecord. Tag and attribute names come from the strings table filled by the
 * static initializer, and the parsers consult the shared Ranker flag through defaultCode or
 * getFlag, stopping early once it is nonzero.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SettingsNode extends Ranker {
    public abstract Match getSpec();
    public abstract boolean isApplicable(ChartErrors errors);
    public abstract double evaluate(NodeGroup nodeGroup, ItemList itemList);
    public abstract double weight(ChartErrors errors);
    public abstract void appendTo(StringBuilder stringBuilder);
    public abstract Selector getLayout();
    public abstract Set<TreeNode5> getKeys();
    public abstract Set<CatalogKey> getFlags();
    public abstract RuleSet getRange();

    /**
     * Empty hook; subclasses may override it, as with onEnd, onOpen and onClose below.
     */
    public void onBegin(String string) {}


    public static SettingsNode parse(Node2 node) {
        // A strings[9] element found under node selects the branch-list form, which then reads
        // node itself rather than that child.
        Node2 child = node.findFirstByTag(strings[9]);
        if (child != null) {
            return parseMulti(node);
        }
        child = node.findFirstByTag(strings[6]);
        if (child == null) {
            return null;
        }
        // Only the first child carrying one of the three structural tags becomes the root, and
        // parseByType recurses from it.
        child = child.findFirstByAnyTag(new String[] {strings[7], strings[5], strings[8]});
        return parseByType(child);
    }
    /**
     * Builds a rule from the text of each strings[1] element: blank texts are skipped, and the
     * list is created lazily, so when no branch is usable the result is null.
     */
    private static SettingsNode parseMulti(Node2 node) {
        List<SettingsNode> branches = null;
        int code = defaultCode();
        Object pending = null;
        // Breaking out of scan skips every return inside it, so control reaches the return of
        // pending below.
        scan: {
            for (Node2 branch : node.getElementsByTag(strings[1])) {
                try {
                    SettingsNode settingsNode;
                    String line = branch.getText();
                    // code is zero only when the flag has been set
                    if (code == 0) {
                        pending = line;
                        break scan;
                    }
                    if (line == null || line.trim().isEmpty()) {
                        continue;
                    }
                    settingsNode = new RuleSelector(line);
                    if (branches == null) {
                        branches = new ArrayList<>();
                    }
                    branches.add(settingsNode);
                }
                catch (Exception err) {
                    // The catch sits inside the loop, so a text that fails to compile is reported
                    // and the remaining branches are still parsed.
                    DialogReporter.reportError(strings[2], err);
                }
            }
            if (branches == null) {
                return null;
            }
            // A single branch is returned as is; two or more are collected into a Disjunction in
            // document order.
            if (branches.size() == 1) {
                return branches.get(0);
            }
            Disjunction disjunction = new Disjunction();
            for (SettingsNode settingsNode : branches) {
                if (code == 0) {
                    return disjunction;
                }
                disjunction.add(settingsNode);
            }
            return disjunction;
        }
        return (SettingsNode) pending;
    }
    /**
     * Dispatches by tag name, ignoring case, to the list, set or record parser; any other tag
     * gives null.
     */
    private static SettingsNode parseByType(Node2 node) {
        String tagName = node.getTagName();
        if (tagName.equalsIgnoreCase(strings[3])) {
            return parseList(node);
        }
        if (tagName.equalsIgnoreCase(strings[10])) {
            return parseSet(node);
        }
        if (tagName.equalsIgnoreCase(strings[4])) {
            return parseRecord(node);
        }
        return null;
    }
    /**
     * Collects every child with one of the three structural tags, each parsed recursively, into a
     * Conjunction, so nesting depth follows the element tree.
     */
    private static SettingsNode parseList(Node2 node) {
        Conjunction conjunction = new Conjunction();
        int code = defaultCode();
        for (Node2 child : node.getElementsByAnyTag(new String[] {strings[7], strings[5], strings[8]})) {
            // Since code never changes inside the loop, this returns the Conjunction before any
            // child is added.
            if (code == 0) {
                return conjunction;
            }
            SettingsNode settingsNode = parseByType(child);
            conjunction.add(settingsNode);
        }
        return conjunction;
    }
    private static SettingsNode parseSet(Node2 node) {
        Disjunction disjunction = new Disjunction();
        // getFlag() != 0 tests the same condition as defaultCode() == 0 in the sibling parsers, so
        // this too stops before adding any child once the flag is set.
        int code = getFlag();
        for (Node2 child : node.getElementsByAnyTag(new String[] {strings[7], strings[5], strings[8]})) {
            if (code != 0) {
                return disjunction;
            }
            SettingsNode settingsNode = parseByType(child);
            disjunction.add(settingsNode);
        }
        return disjunction;
    }
    /**
     * Builds one RuleSelector from the record's attributes in a fixed order: class names, excluded
     * class names, ancestors, scopes, sources, excluded scopes, threats, the enabled flag, a range
     * spec and security flags. Each list attribute is split by Splitter and each name resolved
     * before being added.
     */
    private static SettingsNode parseRecord(Node2 node) {
        // Class, excluded-class and ancestor names resolve through this DefinitionRegistry; scopes
        // use NameRegistry, sources ItemRegistry and threats ThreatCatalog.
        DefinitionRegistry bundle = ResourceHub.getMainService();
        RuleSelector selector = new RuleSelector();
        int code = defaultCode();
        // When code is zero, a list entry is taken as the next attribute value
        String classList = node.getAttr("");
        Iterator iterator;
        String excludedClassList;
        // Each labelled block must exit with the next list variable assigned, so the blocks run in
        // this order and an absent attribute falls straight through to reading the next one.
        classNames: {
            if (classList != null) {
                iterator = Splitter.split(classList).iterator();
                while (iterator.hasNext()) {
                    String className = (String)iterator.next();
                    if (code == 0) {
                        excludedClassList = className;
                        break classNames;
                    }
                    TreeNode5 classKey = bundle.find(className);
                    selector.addClassName(classKey);
                }
            }
            excludedClassList = node.getAttr("");
        }
        String ancestorList;
        excludedClassNames: {
            if (excludedClassList != null) {
                iterator = Splitter.split(excludedClassList).iterator();
                while (iterator.hasNext()) {
                    String excludedClassName = (String)iterator.next();
                    if (code == 0) {
                        ancestorList = excludedClassName;
                        break excludedClassNames;
                    }
                    TreeNode5 excludedClassKey = bundle.find(excludedClassName);
                    selector.addExcludedClassName(excludedClassKey);
                }
            }
            ancestorList = node.getAttr("");
        }
        String scopeList;
        ancestors: {
            if (ancestorList != null) {
                iterator = Splitter.split(ancestorList).iterator();
                while (iterator.hasNext()) {
                    String ancestorName = (String)iterator.next();
                    if (code == 0) {
                        scopeList = ancestorName;
                        break ancestors;
                    }
                    TreeNode5 ancestorKey = bundle.find(ancestorName);
                    selector.addAncestorName(ancestorKey);
                }
            }
            scopeList = node.getAttr("");
        }
        String sourceList;
        scopes: {
            if (scopeList != null) {
                iterator = Splitter.split(scopeList).iterator();
                while (iterator.hasNext()) {
                    String scopeName = (String)iterator.next();
                    if (code == 0) {
                        sourceList = scopeName;
                        break scopes;
                    }
                    CatalogKey scopeKey = NameRegistry.find(scopeName);
                    selector.addScope(scopeKey);
                }
            }
            sourceList = node.getAttr("");
        }
        String excludedScopeList;
        sources: {
            if (sourceList != null) {
                iterator = Splitter.split(sourceList).iterator();
                while (iterator.hasNext()) {
                    String sourceName = (String)iterator.next();
                    if (code == 0) {
                        excludedScopeList = sourceName;
                        break sources;
                    }
                    Footnote sourceKey = ItemRegistry.find(sourceName);
                    selector.addSource(sourceKey);
                }
            }
            excludedScopeList = node.getAttr("");
        }
        String threatList;
        excludedScopes: {
            if (excludedScopeList != null) {
                iterator = Splitter.split(excludedScopeList).iterator();
                while (iterator.hasNext()) {
                    String excludedScopeName = (String)iterator.next();
                    if (code == 0) {
                        threatList = excludedScopeName;
                        break excludedScopes;
                    }
                    CatalogKey excludedScopeKey = NameRegistry.find(excludedScopeName);
                    selector.addExcludedScope(excludedScopeKey);
                }
            }
            threatList = node.getAttr("");
        }
        threats: {
            if (threatList != null) {
                iterator = Splitter.split(threatList).iterator();
                while (iterator.hasNext()) {
                    String threatName = (String)iterator.next();
                    // The threat is looked up before the flag check, and only names that resolve
                    // to a non-null entry are added; unknown names are dropped without notice.
                    ThreatEntry threatEntry = ThreatCatalog.find(threatName);
                    if (code == 0) {
                        // Breaking out of threats also skips setEnabled, leaving the selector's
                        // enabled state as constructed.
                        break threats;
                    }
                    if (threatEntry != null) {
                        selector.addMatcher(threatEntry);
                    }
                }
            }
            boolean enabled = node.getBooleanAttr(strings[0]);
            selector.setEnabled(enabled);
        }
        String rangeValue = node.getAttr("");
        // The range spec is stored as raw text, and only when the attribute is present.
        if (rangeValue != null) {
            selector.setRangeSpec(rangeValue);
        }
        String flagList = node.getAttr("");
        if (flagList != null) {
            iterator = Splitter.split(flagList).iterator();
            while (iterator.hasNext()) {
                String flagName = (String)iterator.next();
                if (code == 0) {
                    return selector;
                }
                SecurityLevel level = SecurityLevel.parse(flagName);
                selector.addFlag(level);
            }
        }
        return selector;
    }

    public void onEnd(String string) {
    }

    public void onOpen(String string) {
    }

    public void onClose(String string) {
    }

    private static final String[] strings;

    static {
        // Decodes two packed blocks; each entry is prefixed by its length,
        // except the first entry of each block
        String[] decoded = new String[11];
        // Filling with empty strings keeps every slot the packed data does not reach non-null.
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first entry of each block has a fixed length, 4 here and 2 in the second block,
        // because no prefix character precedes it.
        int partLength = 4;
        // pos starts at -1 because each pass first steps over one prefix character; e.g. with a
        // first entry 4 long followed by a prefix of 3, pass one reads chars 0-3, pos becomes 4,
        // the prefix there sets length 3, and pass two reads chars 5-7.
        int pos = -1;
        int key = 58;
        boolean secondBlock = false;

        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // every seven characters.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();

            pos += partLength;
            // While characters remain, the one at pos is read as the numeric length of the next
            // entry.
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // Exhausting the second block ends decoding; exhausting the first resets position,
            // first length and key for the second.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            packedLength = "".length();
            partLength = 2;
            pos = -1;
            key = 32;
        }

        // Entries keep their decode order, first block then second, which fixes what strings[0]
        // through strings[10] hold.
        strings = decoded;
    }
}
