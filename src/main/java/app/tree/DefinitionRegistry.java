/*
 * Keeps a forest of TreeNode5 types built from Node2 element trees and answers lookups by name,
 * alias or dotted path, creating missing path segments on demand. Loading runs either through load
 * and the recursive parseType, or through loadSection, which dispatches to loadChildren/loadNode
 * or loadRoot/loadClass; each attaches nodes to topNodes or to a parent. Every structural change
 * calls invalidate, which empties the derived caches (name index, ordered list, leaf list, lookup
 * cache, reachable set, ignored set). Each cache is rebuilt lazily the next time it is read.
 * Static helpers fold attribute lists into BucketSet scope tables through applyPairs, applySelf
 * and applyBlocked, in that order, so later steps override earlier ones.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instance state is the forest plus its caches; the string table and the context value are static
 * and shared by every instance.
 */
public class DefinitionRegistry {
    /**
     * Display text returned by toString; it starts as an upper-cased table entry, and setName
     * replaces it.
     */
    private String name = TextUtil.convertCase(strings[22], TextCase.Upper);
    /**
     * Name index built by ensureIndex from every name of every node plus the aliases; an empty map
     * is read as stale and rebuilt on next access.
     */
    private final Map<String, TreeNode5> classesByName = new HashMap<>();
    /**
     * Filled by loadClass; invalidate leaves it alone, so aliases outlive index rebuilds and are
     * merged back in each time.
     */
    private final Map<String, TreeNode5> aliases = new HashMap<>();
    /**
     * Nodes in the order collectIncluded emits them; empty means not built yet.
     */
    private final List<TreeNode5> sortedNodes = new ArrayList<>();
    /**
     * Roots of the forest; only clear and removeNode drop entries, and every other cache is
     * derived from it.
     */
    private final List<TreeNode5> topNodes = new ArrayList<>();
    /**
     * Cached result of getLeafNodes; when no root is a leaf it stays empty and is recomputed on
     * every call.
     */
    private final List<TreeNode5> leafNodes = new ArrayList<>();
    /**
     * Results of lookupFirst, keyed only by the first name passed in.
     */
    private final Map<String, TreeNode5> lookupCache = new HashMap<>();
    private final Set<TreeNode5> reachableNodes = new HashSet<>();
    /**
     * Null means not computed yet; an empty set means nothing is configured to be ignored.
     */
    private Set<TreeNode5> ignoredTypes = null;
    /**
     * Read from the section element in load; 1 makes parseType read scope children one by one, 2
     * makes it fold them into a BucketSet.
     */
    private int loadMode = 1;
    private boolean resolved = false;
    /**
     * Static, so one value is seen by all registries; when it is non-null, many loops below stop
     * after their first pass.
     */
    private static String context;
    private static final String[] strings;

    static {
        // Every slot starts as a non-null string, so slots that no decoded entry reaches can still
        // be read without a null check.
        String[] arr = new String[84];
        Arrays.fill(arr, "");
        int arrIdx = 0;
        String data = "";
        int len = "".length();
        // Length of the first entry; after each entry, the next char of the data gives the length
        // of the following one.
        char lenC = 13;
        int ti = -1;
        setContext((String) null);
        int idx = 116;
        boolean secondTable = false;
        // Decodes the string table; the second table uses another key.
        for (; len > 0;) {
            ti++;
            char[] carr = data.substring(ti, ti + lenC).toCharArray();
            int clen = carr.length;
            int j = 0;
            do {
                // Each char is XORed with the table key combined with the repeating position mask.
                carr[j] = (char) (carr[j] ^ (idx ^ maskAt(j)));
                j++;
            } while (j < clen);
            // Interning lets equal table entries share one instance.
            arr[arrIdx++] = new String(carr).intern();
            ti += lenC;
            // More data left means the char at ti is the next entry's length, so decoding
            // continues in the same table.
            if (ti < len) {
                lenC = data.charAt(ti);
                continue;
            }
            if (secondTable) {
                break;
            }
            // Runs at most once: after the first table is exhausted, the loop restarts on the
            // second table with its own key and first length.
            secondTable = true;
            data = "";
            len = "".length();
            lenC = 7;
            ti = -1;
            idx = 66;
        }
        strings = arr;
    }

    /**
     * Gives the mask for a position, repeating every seven chars, so positions 2 and 9 use the
     * same mask.
     */
    private static char maskAt(int j) {
        switch (j % 7) {
            case 0: return 'i';
            case 1: return '{';
            case 2: return '1';
            case 3: return '$';
            case 4: return '\u0011';
            case 5: return '`';
            default: return 'O';
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Drops all roots as well as the caches; aliases are kept, so they can still point at nodes
     * that are gone.
     */
    public void clear() {
        topNodes.clear();
        invalidate();
    }

    /**
     * Keeps topNodes and aliases and clears only derived data, so it is cheap to call after every
     * change; each root also resets its own visible cache.
     */
    public void invalidate() {
        classesByName.clear();
        sortedNodes.clear();
        leafNodes.clear();
        lookupCache.clear();
        reachableNodes.clear();
        ignoredTypes = null;
        for (TreeNode5 ResourceType : topNodes) {
            ResourceType.resetVisibleCache();
        }
    }

    /**
     * Aliases are put after the node names, so an alias equal to some node's name wins in the
     * index.
     */
    private void ensureIndex() {
        if (!classesByName.isEmpty()) {
            return;
        }
        for (TreeNode5 ResourceType : topNodes) {
            ResourceType.indexNames(classesByName);
            ResourceType.refreshLabels();
        }
        classesByName.putAll(aliases);
    }

    /**
     * Returns at once if the list already holds entries, so it is only refilled after invalidate
     * empties it.
     */
    private void ensureOrdered() {
        String s = getContext();
        if (!sortedNodes.isEmpty()) return;
        for (TreeNode5 ResourceType : topNodes) {
            ResourceType.collectIncluded(sortedNodes);
            if (s != null) break;
        }
    }

    /**
     * A null element or a missing section returns without change; the section is looked up under a
     * second tag when the first is absent.
     */
    public void load(Node2 el, Entry prop) {
        String s = getContext();
        if (el == null) {
            return;
        }
        Node2 section = el.findFirstByTag(strings[80]);
        if (section == null) {
            section = el.findFirstByTag(strings[31]);
        }
        if (section == null) {
            return;
        }
        // Defaults to 1 when the attribute is absent; the mode stays set for later parseType
        // calls, including nested ones.
        loadMode = section.getIntAttr(strings[53], 1);
        for (Node2 ClassElement : section.getElementsByAnyTag(strings[20], strings[72])) {
            // Roots get no owner; a null result (the type had no name) is skipped rather than
            // added.
            TreeNode5 ResourceType = parseType((TreeNode5) null, ClassElement, prop);
            if (ResourceType != null) topNodes.add(ResourceType);
            if (s != null) break;
        }
    }

    /**
     * Builds one node and its subtree from an element. The collected name list is ordered: its
     * first entry becomes the node's main name and the key for its description, and the rest are
     * extra names the index also answers to.
     */
    private TreeNode5 parseType(TreeNode5 Owner, Node2 node, Entry prop) {
        List<String> names = new ArrayList<>();
        String codeSnapshot = getContext();
        String fullName = node.getAttr("");
        // Falls back to a second attribute when the first is missing or empty.
        if (fullName == null || fullName.isEmpty()) {
            fullName = node.getAttr(strings[51]);
        }
        // Without any name the fault is shown in a dialog and null is returned, which the callers
        // treat as skip.
        if (fullName == null) {
            DialogReporter.reportFault(TextUtil.localize(strings[42]), 
                TextUtil.localize(strings[45]));
            return null;
        }
        // Last dotted segment, e.g. "a.b.C" gives "C"; used to build the owner-qualified extra
        // name below.
        String shortName = fullName;
        int lastDot = fullName.lastIndexOf('.');
        if (lastDot >= 0) {
            shortName = fullName.substring(lastDot + 1);
        }
        if (fullName.startsWith("") && Owner != null) {
            addQualified(names, Owner, fullName);
            if (codeSnapshot != null) {
                addUnique(names, fullName);
            }
        } else {
            addUnique(names, fullName);
        }
        if (Owner != null) {
            addUnique(names, Owner.getName() + "" + shortName);
        }
        String className = names.get(0);
        // With no property source the element's text is the description; otherwise the property
        // keyed by the main name is used.
        String description = prop == null
                ? node.getText()
                : prop.getProperty(className, "");
        // A main name matching one fixed entry (ignoring case) maps to the shared TreeNode5.root
        // instead of a new node; other nodes are owned by the registry at top level or by their
        // Owner when nested.
        TreeNode5 ResourceType = (className.equalsIgnoreCase(strings[35])) ? TreeNode5.root : (Owner == null) ? new TreeNode5(className, description, this) : new TreeNode5(className, description, Owner);
        if (node.getBooleanAttr(strings[27], false)) {
            ResourceType.mark();
        }
        ResourceType.addRestriction(node.getBooleanAttr(strings[32], false));
        String nodesAttr = node.putAttr(strings[37], (String) null);
        String kindAttr = node.putAttr(strings[67], nodesAttr);
        if (kindAttr != null) {
            // Each kind token is trimmed, blanks are skipped, the token itself is added qualified
            // by the owner, and some tokens also add one fixed extra name.
            for (String kindToken : Splitter.split(kindAttr)) {
                kindToken = kindToken.trim();
                if (kindToken.isEmpty()) continue;
                addQualified(names, Owner, kindToken);
                if (kindToken.equals("")) {
                    addUnique(names, strings[46]);
                } else if (kindToken.equals("")) {
                    addUnique(names, strings[83]);
                } else if (kindToken.equals("")) {
                    addUnique(names, strings[60]);
                } else if (kindToken.equals(strings[77])) {
                    addUnique(names, strings[61]);
                } else if (kindToken.equals(strings[50])) {
                    addUnique(names, strings[9]);
                }
                if (codeSnapshot != null) {
                    break;
                }
            }
        }
        // The node's names changed, so the index is dropped before anything can read it.
        ResourceType.addNames(names);
        invalidate();
        ResourceType.readKind(node, "");
        ResourceType.readKind(node, strings[4]);
        ResourceType.readRawValue(node, "");
        if (loadMode == 1) {
            // Each scope child is handed to the node as it stands.
            for (Node2 sinfo : node.getElementsByTag(strings[53])) {
                ResourceType.readScope(sinfo);
                if (codeSnapshot != null) break;
            }
        }
        if (loadMode == 2) {
            BucketSet cluster = BucketSet.DEFAULT;
            // Each child is folded as pairs, then self entries, then blocked entries, starting
            // from the previous result, so a later child can override an earlier one.
            for (Node2 sinfo : node.getElementsByTag(strings[66])) {
                cluster = applyBlocked(
                    applySelf(
                        applyPairs(cluster, sinfo.getAttr(strings[23]), sinfo.getAttr(strings[70])),
                        sinfo.getAttr(strings[52])),
                    sinfo.getAttr(strings[14]));
                if (codeSnapshot != null) break;
            }
            ResourceType.setScope(cluster);
        }
        // -1.0 is stored when the element has no weight attribute.
        ResourceType.setWeight(node.getDoubleAttr(strings[26], -1.0));
        // Members are parsed recursively with this node as owner; null results are not attached.
        for (Node2 method : node.getElementsByAnyTag(strings[16], strings[24])) {
            TreeNode5 MemberType = parseType(ResourceType, method, prop);
            if (codeSnapshot != null) return MemberType;
            if (MemberType != null) ResourceType.addChild(MemberType);
            if (codeSnapshot != null) break;
        }
        return ResourceType;
    }

    /**
     * Keeps first-seen order and drops duplicates with a linear scan.
     */
    private void addUnique(List<String> list, String item) {
        if (!list.contains(item)) list.add(item);
    }

    /**
     * Adds the token as given, or with its first char cut when there is no owner, or formatted
     * once per owner name so that every alias of the owner yields its own qualified form.
     */
    private void addQualified(List<String> list, TreeNode5 Owner, String nameToken) {
        String codeSnapshot = getContext();
        if (!nameToken.startsWith("")) {
            list.add(nameToken);
            return;
        }
        if (Owner == null) {
            addUnique(list, nameToken.substring(1));
            return;
        }
        for (String workerName : Owner.getNames()) {
            addUnique(list, String.format(strings[81], workerName, nameToken));
            if (codeSnapshot != null) break;
        }
    }

    /**
     * Null or blank keys give null; others are trimmed and normalized, then looked up in the
     * index, which is rebuilt first if stale.
     */
    public TreeNode5 find(String k) {
        if (k == null) return null;
        k = k.trim();
        if (k.isEmpty()) return null;
        k = normalizeName(k);
        return getIndex().get(k);
    }

    public TreeNode5 findByAlias(String alias) {
        // Looks only in the alias map, not in the node names, and trims the alias first.
        return alias == null ? null : aliases.get(alias.trim());
    }

    /**
     * A live key view of the alias map, so it changes as loadClass adds aliases.
     */
    public Set<String> getAliases() {
        return aliases.keySet();
    }

    public TreeNode5 findByPath(String name) {
        String s = getContext();
        // Strips the prefix repeatedly, cutting six chars per match; a miss on the bare name then
        // falls back to creating the path under another fixed prefix.
        while (name.startsWith(strings[65])) {
            name = name.substring(6);
            if (s != null) break;
        }
        TreeNode5 p = find(name);
        if (p != null) return p;
        return findOrCreate(strings[63] + name);
    }

    /**
     * Unlike find, the key is not normalized; a miss builds the dotted path, so only a null or
     * blank key gives null.
     */
    public TreeNode5 findOrCreate(String k) {
        if (k == null) return null;
        k = k.trim();
        if (k.isEmpty()) return null;
        TreeNode5 p = getIndex().get(k);
        if (p != null) return p;
        return getOrCreatePath(k, k);
    }

    public TreeNode5 getDefaultType() {
        return findOrCreate(strings[28]);
    }

    public List<TreeNode5> getLeafNodes() {
        String s = getContext();
        // Only top-level nodes are checked, so a childless node nested under another root is not
        // reported.
        if (!leafNodes.isEmpty()) return leafNodes;
        for (TreeNode5 ResourceType : topNodes) {
            if (!ResourceType.hasChildren()) leafNodes.add(ResourceType);
            if (s != null) break;
        }
        return leafNodes;
    }

    /**
     * Returns the live map; changes made to it by callers are lost at the next invalidate.
     */
    public Map<String, TreeNode5> getIndex() {
        ensureIndex();
        return classesByName;
    }

    public List<TreeNode5> getOrderedNodes() {
        ensureOrdered();
        return sortedNodes;
    }

    public TreeNode5 getRootType() {
        return lookupFirst(strings[25]);
    }

    public TreeNode5 getStandardType() {
        return lookupFirst(strings[59]);
    }

    public TreeNode5 getCommonType() {
        return lookupFirst(strings[2]);
    }

    public TreeNode5 getAlternativeType() {
        return lookupFirst(strings[36], strings[39], strings[76]);
    }

    public TreeNode5 getBasicType() {
        return lookupFirst(strings[54]);
    }

    public TreeNode5 getCompositeType() {
        return lookupFirst(strings[19], strings[1], strings[64]);
    }

    public TreeNode5 getSpecialType() {
        return lookupFirst(strings[34]);
    }

    public TreeNode5 getReservedType() {
        return lookupFirst(strings[57]);
    }

    public TreeNode5 getExtraType() {
        return lookupFirst(strings[47]);
    }

    public TreeNode5 getPlainType() {
        return lookupFirst(strings[11]);
    }

    public TreeNode5 getGenericType() {
        return lookupFirst(strings[10]);
    }

    public TreeNode5 getFallbackType() {
        return lookupFirst(strings[40]);
    }

    /**
     * Tries each name as an alias in the secondary service, then each name in this index, and only
     * then creates the first name. For three names, the alias lookup tries all three before any
     * index lookup. The cache key is the first name alone, so calls sharing a first name share one
     * result until invalidate.
     */
    private TreeNode5 lookupFirst(String... names) {
        String cacheKey = names[0];
        TreeNode5 cached = lookupCache.get(cacheKey);
        if (cached != null) return cached;
        TreeNode5 best = null;
        for (String prevKey : names) {
            best = ResourceHub.getSecondaryService().findByAlias(prevKey);
            if (best != null) break;
        }
        if (best == null) {
            for (String prevKey : names) {
                best = find(prevKey);
                if (best != null) break;
            }
        }
        if (best == null) {
            best = findOrCreate(cacheKey);
        }
        lookupCache.put(cacheKey, best);
        return best;
    }

    public Set<TreeNode5> getReachableTypes() {
        // An empty set is read as not built, so after invalidate the next call walks the tree
        // again from the root type.
        if (reachableNodes.isEmpty()) {
            addReachable(reachableNodes, getRootType());
        }
        return reachableNodes;
    }

    /**
     * Depth-first, adding the node before its children; a null start adds nothing.
     */
    private void addReachable(Set<TreeNode5> set, TreeNode5 ClassBean) {
        if (ClassBean == null) return;
        set.add(ClassBean);
        if (ClassBean.hasChildren()) {
            for (TreeNode5 p : ClassBean.getChildren()) {
                addReachable(set, p);
            }
        }
    }

    /**
     * A null parent makes the node a root; either way all caches are dropped.
     */
    public void addNode(TreeNode5 parent, TreeNode5 ResourceType) {
        if (parent == null) {
            topNodes.add(ResourceType);
        } else {
            parent.addChild(ResourceType);
        }
        invalidate();
    }

    public void resetNode(TreeNode5 ResourceType) {
        ResourceType.clearChildren();
        invalidate();
    }

    /**
     * Marks the ids of each target and all its ancestors, then prints only marked branches from
     * the roots. For a target C under B under A, ids of A, B and C are set, and the output nests C
     * inside B inside A. Targets missing from the index are never marked.
     */
    public String describeSet(Set<TreeNode5> targets) {
        String codeSnapshot = getContext();
        ensureIndex();
        BitSet marks = new BitSet();
        nodes:
        for (TreeNode5 ResourceType : classesByName.values()) {
            if (targets.contains(ResourceType)) {
                TreeNode5 walker = ResourceType;
                while (walker != null) {
                    marks.set(walker.getId());
                    walker = walker.getParent();
                    if (codeSnapshot != null) continue nodes;
                }
            }
            if (codeSnapshot != null) break;
        }
        return describeBits(marks);
    }

    /**
     * Joins the printed branches of each root with a separator; if no root is marked the result is
     * a fixed text, otherwise the joined text is wrapped in a pattern.
     */
    private String describeBits(BitSet marks) {
        String s = getContext();
        StringBuilder buf = new StringBuilder();
        for (TreeNode5 ResourceType : topNodes) {
            String part = describeNode(ResourceType, marks);
            if (s != null) return part;
            if (part == null || part.isEmpty()) continue;
            if (buf.length() > 0) {
                buf.append(strings[17]);
            }
            buf.append(part);
        }
        if (buf.length() == 0) {
            return strings[69];
        }
        return String.format(strings[41], buf);
    }

    /**
     * An unmarked node returns null, which prunes its whole branch; a marked node with no marked
     * children prints just its name.
     */
    private String describeNode(TreeNode5 ResourceType, BitSet marks) {
        String s = getContext();
        if (!marks.get(ResourceType.getId())) {
            return null;
        }
        if (ResourceType.hasChildren()) {
            StringBuilder buf = new StringBuilder();
            String inner = null;
            for (TreeNode5 c : ResourceType.getChildren()) {
                String part = describeNode(c, marks);
                if (s != null) {
                    inner = part;
                    break;
                }
                if (part == null || part.isEmpty()) continue;
                if (buf.length() > 0) {
                    buf.append(strings[15]);
                }
                buf.append(part);
            }
            if (inner == null) {
                if (buf.length() == 0) {
                    return getNodeName(ResourceType);
                }
                inner = buf.toString();
            }
            // Child text with a comma past its first char picks the first pattern, otherwise the
            // second, so several children can be shown differently from a single one.
            if (inner.indexOf(',') > 0) {
                return String.format(strings[55], getNodeName(ResourceType), inner);
            } else {
                return String.format(strings[7], getNodeName(ResourceType), inner);
            }
        }
        return getNodeName(ResourceType);
    }

    private String getNodeName(TreeNode5 ResourceType) {
        return ResourceType.getName();
    }

    /**
     * A mode of 2 reads child elements one by one; any other value, including the default 1, reads
     * class elements through loadRoot.
     */
    public void loadSection(String currentDir, Node2 node) {
        String codeSnapshot = getContext();
        int mode = node.getIntAttr(strings[29], 1);
        if (mode == 2) {
            loadChildren(currentDir, node);
            if (codeSnapshot == null) return;
        }
        loadRoot(node);
    }

    private void loadChildren(String currentDir, Node2 node) {
        String codeSnapshot = getContext();
        // Dispatches on each child's tag; tags it does not recognize are logged with the current
        // directory and skipped.
        for (Node2 el : node.getElements()) {
            String tag = el.getTagName();
            if (tag.equals(strings[5])) {
                loadNode(currentDir, el, null);
                if (codeSnapshot != null) break;
            } else if (tag.equals(strings[79])) {
                markFlagged(el.getAttr(strings[21]));
                if (codeSnapshot != null) break;
            } else if (tag.equals(strings[74])) {
                noteIgnored(el.getAttr(strings[21]));
                if (codeSnapshot != null) LogConsole.logDetailed(currentDir, el);
            } else {
                LogConsole.logDetailed(currentDir, el);
            }
            if (codeSnapshot != null) break;
        }
    }

    // Accepted element that needs no handling.
    private void noteIgnored(String attr) {
    }

    /**
     * Each listed name is resolved through ErrorReporter and marked; names it cannot resolve are
     * ignored, and the caches are dropped once at the end.
     */
    public void markFlagged(String nameOrList) {
        String s = getContext();
        if (nameOrList == null || nameOrList.isEmpty()) {
            return;
        }
        for (String name : Splitter.split(nameOrList)) {
            TreeNode5 ResourceType = ErrorReporter.findTag(name);
            if (s != null) return;
            if (ResourceType != null) ResourceType.mark();
            if (s != null) break;
        }
        invalidate();
    }

    /**
     * Reads one element into a node, reusing an existing node of the same name or creating one
     * under the parent, then links related tags and recurses into child elements. A missing name
     * logs the element and skips its whole subtree.
     */
    private void loadNode(String currentDir, Node2 node, TreeNode5 parent) {
        String s = getContext();
        String rawName = node.getAttr(strings[21]);
        if (rawName == null || rawName.isEmpty()) {
            LogConsole.logDetailed(currentDir, node);
            return;
        }
        List<String> nameList = new ArrayList<>();
        // A name starting with '.' under a parent expands against every parent name, e.g. parent
        // names "a" and "b" with ".x" give "a.x" and "b.x".
        if (rawName.charAt(0) == '.' && parent != null) {
            for (String pName : parent.getNames()) {
                nameList.add(pName + rawName);
                if (s != null) break;
            }
            if (s != null) {
                nameList.add(rawName);
            }
        } else {
            nameList.add(rawName);
        }
        String desc = node.getText();
        TreeNode5 ResourceType = findFirst(nameList);
        // An existing node only gets its description updated; its position in the tree stays where
        // it was.
        if (ResourceType != null) {
            ResourceType.setQualifiedName(desc);
        } else {
            ResourceType = new TreeNode5(nameList, desc, parent);
            addNode(parent, ResourceType);
        }
        for (String cn : Splitter.split(node.getAttr(strings[30]))) {
            TreeNode5 cns = ErrorReporter.findTag(cn);
            if (cns != null) {
                ResourceType.addRelated(cns);
            }
            if (s != null) break;
        }
        ProjectLoader ndr = new ProjectLoader(ResourceHub.getTertiaryService());
        ndr.readUnit(ResourceType, node);
        for (Node2 el : node.getElements()) {
            String tag = el.getTagName();
            if (tag.equals(strings[5])) {
                loadNode(currentDir, el, ResourceType);
                if (s != null) break;
            } else {
                // Child elements other than nodes are logged, except one accepted tag.
                if (!tag.equals(strings[38]) || s != null) {
                    LogConsole.logDetailed(currentDir, el);
                }
            }
            if (s != null) break;
        }
    }

    /**
     * Returns the node for the first name that resolves, in list order, or null if none does.
     */
    private TreeNode5 findFirst(List<String> names) {
        String codeSnapshot = getContext();
        for (String name : names) {
            TreeNode5 ResourceType = find(name);
            if (ResourceType != null) return ResourceType;
            if (codeSnapshot != null) break;
        }
        return null;
    }

    private void loadRoot(Node2 node) {
        String codeSnapshot = getContext();
        // A prefix naming an unknown node is reported and aborts the whole section, so no class in
        // it is loaded.
        String prefix = node.putAttr(strings[8], (String) null);
        if (prefix != null && !prefix.isEmpty()) {
            TreeNode5 lib = find(prefix);
            if (lib == null) {
                LogConsole.verifyUnique(prefix);
                return;
            }
        }
        for (Node2 el : node.getElementsByAnyTag(strings[44], strings[12])) {
            loadClass(prefix, el);
            if (codeSnapshot != null) break;
        }
    }

    /**
     * Reads one class element, creates or finds its node under the container path, records its
     * aliases and recurses into nested elements using its own key as the new container.
     */
    private void loadClass(String container, Node2 node) {
        String s = getContext();
        String desc;
        // When one child element is present, the description comes from the text of another child
        // rather than the element itself.
        if (node.findFirstByTag(strings[78]) != null) {
            desc = node.findFirstByTag(strings[13]).getText();
            if (s != null) desc = node.getText();
        } else {
            desc = node.getText();
        }
        String nameAttr = node.putAttr(strings[21], (String) null);
        // An element without a name is logged as an error and its subtree is skipped.
        if (nameAttr == null) {
            LogConsole.log(LogLevel.ERROR, strings[49]);
            return;
        }
        String key;
        if (container == null || container.isEmpty()) {
            key = nameAttr.startsWith("") ? nameAttr.substring(1)
                                                 : nameAttr;
        } else {
            key = nameAttr.startsWith("")
                    ? container + nameAttr
                    : String.format(strings[58], container, nameAttr);
        }
        TreeNode5 parent = find(key);
        if (parent == null) {
            parent = getOrCreatePath(key, desc);
        }
        // Later duplicates overwrite earlier ones; findByAlias sees a new alias at once, but the
        // name index picks it up only on its next rebuild.
        for (String alias : Splitter.split(node.putAttr(strings[62], ""))) {
            aliases.put(alias, parent);
            if (s != null) break;
        }
        if (node.getTagName().equalsIgnoreCase(strings[30])) {
            for (Node2 el2 : node.getElementsByTag(strings[5])) {
                linkParent(parent, el2);
                if (s != null) break;
            }
        }
        ProjectLoader ndr = new ProjectLoader(ResourceHub.getTertiaryService());
        ndr.readUnit(parent, node);
        if (node.getTagName().equalsIgnoreCase(strings[5])) {
            for (Node2 el : node.getElementsByTag(strings[5])) {
                loadClass(key, el);
                if (s != null) break;
            }
        }
    }

    /**
     * Recursively ensures every dotted prefix exists, creating roots for undotted names and
     * children otherwise, and flags each created node with markCreated.
     */
    private TreeNode5 getOrCreatePath(String QualifiedName, String text) {
        TreeNode5 ResourceType = find(QualifiedName);
        if (ResourceType != null) return ResourceType;
        int lastDot = QualifiedName.lastIndexOf('.');
        if (lastDot < 0) {
            ResourceType = new TreeNode5(QualifiedName, text, this);
            ResourceType.markCreated();
            addNode(null, ResourceType);
            return ResourceType;
        }
        String parentQName = QualifiedName.substring(0, lastDot);
        String childName = QualifiedName.substring(lastDot + 1);
        // Parent segments are requested with their own path as text, which the check below turns
        // into the last segment, e.g. "a.b" gets text "b".
        TreeNode5 parent = getOrCreatePath(parentQName, parentQName);
        String fullQName = parent.getName() + "" + childName;
        if (text.equals(QualifiedName)) {
            text = childName;
        }
        ResourceType = new TreeNode5(fullQName, text, parent);
        List<String> parentNames = parent.getNames();
        // When the parent has alternate names, the child gets a matching name under each, and the
        // index is dropped so those names become findable.
        if (parentNames.size() > 1) {
            List<String> names = ResourceType.getNames();
            for (String pq : parentNames) {
                String aq = pq + "" + childName;
                if (!names.contains(aq)) {
                    names.add(aq);
                }
            }
            invalidate();
        }
        ResourceType.markCreated();
        addNode(parent, ResourceType);
        return ResourceType;
    }

    /**
     * Links the node to the one named by the element's path; an unknown path is reported and
     * nothing is linked.
     */
    private void linkParent(TreeNode5 ResourceType, Node2 el) {
        String s = getContext();
        String pathStr = el.getAttr(strings[21]);
        TreeNode5 parent = find(pathStr);
        if (parent == null) {
            LogConsole.verifyUnique(pathStr);
            if (s == null) return;
        }
        ResourceType.addRelated(parent);
    }

    /**
     * Builds the ignored set lazily from two aliases in the main service and keeps it until
     * invalidate. An element matches when it carries every ignored tag, or when any descendant
     * does; the search stops at the first match, and an empty set never matches.
     */
    public boolean matchesIgnored(ModuleNode e) {
        String codeSnapshot = getContext();
        if (ignoredTypes == null) {
            ignoredTypes = new HashSet<>();
            TreeNode5 ResourceType = ResourceHub.getMainService().findByAlias(strings[48]);
            if (ResourceType != null) ignoredTypes.add(ResourceType);
            ResourceType = ResourceHub.getMainService().findByAlias(strings[0]);
            if (ResourceType != null) ignoredTypes.add(ResourceType);
        }
        if (ignoredTypes.isEmpty()) {
            return false;
        }
        if (e.hasAllTags(ignoredTypes)) {
            return true;
        }
        for (ModuleNode child : e.getChildren()) {
            boolean b2 = matchesIgnored(child);
            if (codeSnapshot != null) return b2;
            if (b2) return true;
            if (codeSnapshot != null) break;
        }
        return false;
    }

    /**
     * Unknown or null ids are ignored; a root is removed from topNodes, a nested node from its
     * parent, and then the caches are dropped.
     */
    public void removeNode(String id) {
        String s = getContext();
        if (id == null) return;
        TreeNode5 ResourceType = find(id);
        if (ResourceType == null) return;
        TreeNode5 parent = ResourceType.getParent();
        if (parent == null) {
            topNodes.remove(ResourceType);
            if (s != null) parent.removeChild(ResourceType);
        } else {
            parent.removeChild(ResourceType);
        }
        invalidate();
    }

    /**
     * Each data element's format picks a reader (default 1); other formats are skipped. Any
     * exception aborts the rest of the file and is shown in a dialog with the file's name.
     */
    public static void loadMappingsFile(File file) {
        String s = getContext();
        try {
            for (Node2 dataEl : DocumentLoader.loadFile(file).getElementsByTag(strings[6])) {
                int format = dataEl.getIntAttr(strings[82], 1);
                if (s != null) return;
                switch (format) {
                    case 1:
                        loadPlaceholder(dataEl);
                        break;
                    case 2:
                        loadMappings(dataEl);
                        break;
                }
            }
        }
        catch (Exception ex) {
            DialogReporter.reportError(file.getName(), ex);
        }
    }

    private static void loadPlaceholder(Node2 dataEl) {
        DebugLog.logCaller();
    }

    /**
     * Mappings whose tag cannot be resolved are skipped; the others get a scope folded from their
     * children the same way parseType does in mode 2.
     */
    private static void loadMappings(Node2 dataEl) {
        String s = getContext();
        for (Node2 mappingEl : dataEl.getElementsByTag(strings[5])) {
            TreeNode5 tc = ErrorReporter.findTag(mappingEl.getAttr(strings[43]));
            if (tc == null && s == null) continue;
            BucketSet cluster = BucketSet.DEFAULT;
            for (Node2 sinfo : mappingEl.getElementsByTag(strings[53])) {
                cluster = applyBlocked(
                    applySelf(
                        applyPairs(cluster, sinfo.getAttr(strings[73]), sinfo.getAttr(strings[68])),
                        sinfo.getAttr(strings[18])),
                    sinfo.getAttr(strings[56]));
                if (s != null) break;
            }
            tc.setScope(cluster);
            if (s != null) break;
        }
    }

    // Sets every pair of a category from otherNames and a category from names to 100.
    private static BucketSet applyPairs(BucketSet cluster, String names, String otherNames) {
        String s = getContext();
        // A missing list on either side leaves the table unchanged; names that do not resolve are
        // skipped, e.g. names "a" and others "x,y" set (x,a) and (y,a).
        if (names == null) {
            return cluster;
        }
        if (otherNames == null) {
            return cluster;
        }
        for (String itemName : Splitter.split(names)) {
            CatalogKey item = ErrorReporter.findAxis(itemName);
            if (item == null && s == null) continue;
            for (String otherName : Splitter.split(otherNames)) {
                CatalogKey other = ErrorReporter.findAxis(otherName);
                if (s != null) break;
                if (other != null) {
                    cluster = cluster.withEntry(other, item, 100);
                }
            }
            if (s != null) return cluster;
        }
        return cluster;
    }

    // Sets each category with itself to 100 when listed in names, else to 0.
    private static BucketSet applySelf(BucketSet cluster, String names) {
        String s = getContext();
        // A missing list leaves the table unchanged, but a given list touches every registered
        // category, e.g. categories p, q, r with names "q" give (p,p)=0, (q,q)=100, (r,r)=0.
        if (names == null) {
            return cluster;
        }
        Set<CatalogKey> selected = new HashSet<>();
        for (String itemName : Splitter.split(names)) {
            CatalogKey item = ErrorReporter.findAxis(itemName);
            if (item != null) selected.add(item);
            if (s != null) break;
        }
        for (CatalogKey item : NameRegistry.getEntries()) {
            if (selected.contains(item)) {
                cluster = cluster.withEntry(item, item, 100);
            } else {
                cluster = cluster.withEntry(item, item, 0);
            }
            if (s != null) break;
        }
        return cluster;
    }

    // Sets each category listed in names against every category to 0.
    private static BucketSet applyBlocked(BucketSet cluster, String names) {
        String s = getContext();
        // Runs after pairs and self entries, so a blocked category ends with all its entries
        // zeroed even if applyPairs had set one of them to 100.
        if (names == null) {
            return cluster;
        }
        if (names.equals("")) {
            return BucketSet.NONE;
        }
        for (String itemName : Splitter.split(names)) {
            CatalogKey item = ErrorReporter.findAxis(itemName);
            if (item == null && s == null) continue;
            for (CatalogKey other : NameRegistry.getEntries()) {
                cluster = cluster.withEntry(item, other, 0);
                if (s != null) break;
            }
            if (s != null) return cluster;
        }
        return cluster;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isResolved() {
        return resolved;
    }

    /**
     * A name with the old leading part is logged, then that part is swapped for the replacement;
     * null and empty names are returned unchanged.
     */
    public String normalizeName(String name) {
        if (name != null && !name.isEmpty() && (name.startsWith(strings[33]))) {
            DebugLog.logPair(strings[3], (Object) name);
            name = strings[75] + name.substring(strings[71].length());
        }
        return name;
    }

    /**
     * Static, so it changes the behaviour of every registry at once; the static initializer sets
     * it to null before decoding the table.
     */
    public static void setContext(String codeSnapshot) {
        DefinitionRegistry.context = codeSnapshot;
    }

    public static String getContext() {
        return context;
    }

    /** The types that the aliases stand for. */
    public Set<TreeNode5> getAliasTypes() {
        // Returns a new set, so changes to it do not affect the alias map; a node reachable by
        // several aliases appears once.
        return new HashSet<>(aliases.values());
    }
}
