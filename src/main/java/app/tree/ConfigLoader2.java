/*
 * Turns a configuration element (Node2) into selections from the Workspace held in a
 * ProfileLoader's connection: lists of NodeGroup documents, lists of Record items, and collections
 * of ModuleNode pages. loadPlugins and loadFlavors read names either from child elements of a
 * container tag or from a comma-separated attribute, then match those names against the workspace.
 * selectTargets passes the workspace's page list through a chain of filters, and each filter
 * returns its input unchanged when its criterion is absent or cannot be resolved. Every attribute
 * key and log message comes from the static strings table, which the static initializer fills when
 * the class loads.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class ConfigLoader2 {

    /**
     * A path that is already absolute is returned as given; any other path is resolved against the
     * base directory. For example, base "/data" with "a.xml" gives "/data/a.xml", while
     * "/etc/x.xml" is returned unchanged.
     */
    public static File resolveFile(File file, String string) {
        File file2 = new File(string);
        if (file2.isAbsolute()) {
            return file2;
        }
        return new File(file, string);
    }

    /**
     * Names are read from child elements under a container tag, trimmed, and dropped when blank.
     * If the container is absent, they come from a comma-separated attribute instead. No names
     * means every document in the workspace; otherwise each name is looked up in list order. The
     * bl flag from LayerLookup.needsInit() changes several loops below.
     */
    static List<NodeGroup> loadPlugins(Node2 element, ProfileLoader profileLoader) {
        boolean bl = LayerLookup.needsInit();
        ArrayList<String> arrayList = new ArrayList<String>();
        parse: {
            if (element.findFirstByTag(strings[19]) != null) {
                for (Node2 element2 : element.findFirstByTag(strings[19]).getElementsByTag(strings[11])) {
                    // A child whose attribute value is null is skipped, so it adds nothing to the
                    // name list.
                    String string = element2.putAttr(strings[18], (String)null);
                    if (bl) {
                        break parse;
                    }
                    if (string == null && !bl) {
                        continue;
                    }
                    string = string.trim();
                    if (!string.isEmpty()) {
                        arrayList.add(string);
                    }
                    if (bl) {
                        break;
                    }
                }
                // With bl clear, finding the container ends parsing here, so the comma-separated
                // attribute is ignored even when the children gave no names.
                if (!bl) {
                    break parse;
                }
            }
            if (element.hasAttr(strings[9])) {
                // Each comma-separated piece is trimmed and kept only when non-empty. For example,
                // " a, ,b" gives the names a and b.
                Iterator iterator = Splitter.split(element.putAttr(strings[9], (String)null), ',').iterator();
                while (iterator.hasNext()) {
                    String string = ((String) iterator.next()).trim();
                    if (!string.isEmpty()) {
                        arrayList.add(string);
                    }
                    if (bl) {
                        break;
                    }
                }
            }
        }
        Workspace workspace = profileLoader.connection;
        // An empty name list means no filter, so every document is returned rather than none.
        if (arrayList.isEmpty()) {
            return workspace.getAllDocuments();
        }
        ArrayList<NodeGroup> arrayList2 = new ArrayList<NodeGroup>();
        for (String string : arrayList) {
            NodeGroup dataLayer = workspace.findDocument(string);
            // An unknown name is written to LogConsole.warn and, with bl clear, left out of the
            // result, so the result can be shorter than the name list.
            if (dataLayer == null) {
                LogConsole.warn(string);
                if (bl) {
                    arrayList2.add(dataLayer);
                }
            } else {
                arrayList2.add(dataLayer);
            }
            if (bl) {
                break;
            }
        }
        return arrayList2;
    }

    /**
     * Names are collected the same way as in loadPlugins but into a HashSet, so duplicates
     * collapse and input order is lost. With no names, the result is a null entry followed by
     * every item from the buffers model. Otherwise it holds a null entry only when the reserved
     * name strings[2] is present, then the visible items whose title is in the set, in the model's
     * visible order.
     */
    public static List<Record> loadFlavors(Node2 element, ProfileLoader profileLoader) {
        boolean bl = LayerLookup.isReady();
        HashSet<String> hashSet = new HashSet<String>();
        parse: {
            if (element.findFirstByTag(strings[20]) != null) {
                for (Node2 element2 : element.findFirstByTag(strings[7]).getElementsByTag(strings[4])) {
                    // A child whose attribute value is null is skipped.
                    String string = element2.putAttr(strings[21], (String)null);
                    if (!bl) {
                        break parse;
                    }
                    if (string == null && bl) {
                        continue;
                    }
                    string = string.trim();
                    if (!string.isEmpty()) {
                        hashSet.add(string);
                    }
                    if (!bl) {
                        break;
                    }
                }
                // With bl set, handling the container ends parsing, so the comma-separated
                // attribute is not read.
                if (bl) {
                    break parse;
                }
            }
            if (element.hasAttr(strings[16])) {
                Iterator iterator = Splitter.split(element.putAttr(strings[16], (String)null), ',').iterator();
                while (iterator.hasNext()) {
                    String string = ((String) iterator.next()).trim();
                    if (!string.isEmpty()) {
                        hashSet.add(string);
                    }
                    if (!bl) {
                        break;
                    }
                }
            }
        }
        ArrayList<Record> arrayList = new ArrayList<Record>();
        ToolbarModel buffers = profileLoader.connection.getBuffers();
        // The empty case uses getItems(), while the filtered case below uses only
        // getVisibleItems(), so items that are not visible can appear only when no names were
        // given.
        if (hashSet.isEmpty()) {
            arrayList.add(null);
            arrayList.addAll(buffers.getItems());
            return arrayList;
        }
        if (hashSet.contains(strings[2])) {
            arrayList.add(null);
        }
        // For example, the name set {"A"} with visible items titled A and B yields [A], plus a
        // leading null only if strings[2] was also named.
        for (Record record : buffers.getVisibleItems()) {
            if (hashSet.contains(record.getTitle())) {
                arrayList.add(record);
            }
            if (!bl) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Logs the node's string form under LogTag.o with the message at strings[12].
     */
    public static void reportConfig(ProfileLoader profileLoader, Node2 node) {
        LogConsole.logExecution(LogTag.o, strings[12], node.toString());
    }

    /**
     * A non-blank single-page attribute (strings[14]) bypasses all filters. It returns that page
     * alone, or an empty list when findItem finds nothing. Otherwise the full page list is
     * narrowed by name, key, owner and parent, then by tag only when Display.isStandard() is true,
     * then by capability and feature. When no filter applies, the returned list is the same object
     * that getAllItems() gave.
     */
    public static Collection<ModuleNode> selectTargets(ProfileLoader profileLoader, Node2 element) {
        Workspace workspace = profileLoader.connection;
        String string = element.getAttr(strings[14]);
        if (!ConfigLoader2.isBlank(string)) {
            ModuleNode node = workspace.getPages().findItem(string);
            if (node == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(node);
        }
        List list = workspace.getPages().getAllItems();
        list = ConfigLoader2.filterByName(ConfigLoader2.readList(element, strings[8]), list);
        list = ConfigLoader2.filterByKey(ConfigLoader2.readList(element, strings[3]), list);
        list = ConfigLoader2.filterByOwner(workspace, element.getAttr(strings[6]), list);
        list = ConfigLoader2.filterByParent(workspace, element.getAttr(strings[13]), list);
        if (Display.isStandard()) {
            list = ConfigLoader2.filterByTag(ConfigLoader2.readList(element, strings[15]), list);
        }
        list = ConfigLoader2.filterByCapability(ConfigLoader2.readList(element, strings[1]), list);
        list = ConfigLoader2.filterByFeature(ConfigLoader2.readList(element, strings[0]), list);
        return list;
    }

    /**
     * Keeps nodes whose profile name exactly equals one of the listed strings, using String
     * equality through List.contains. An empty list leaves the input as is.
     */
    private static List<ModuleNode> filterByName(List<String> list, List<ModuleNode> list2) {
        boolean bl = LayerLookup.isReady();
        if (list.isEmpty()) {
            return list2;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        for (ModuleNode node : list2) {
            if (list.contains(node.getProfile().getName())) {
                arrayList.add(node);
            }
            if (!bl) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Same as filterByName but compares node.getName(); the bl flag here comes from
     * LayerLookup.needsInit().
     */
    private static List<ModuleNode> filterByKey(List<String> list, List<ModuleNode> list2) {
        boolean bl = LayerLookup.needsInit();
        if (list.isEmpty()) {
            return list2;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        for (ModuleNode node : list2) {
            if (list.contains(node.getName())) {
                arrayList.add(node);
            }
            if (bl) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * A blank owner name, or one that findGroup cannot resolve, leaves the list unfiltered rather
     * than emptying it. Kept nodes are those whose getOwner() is that exact group object, compared
     * by identity.
     */
    private static List<ModuleNode> filterByOwner(Workspace workspace, String string, List<ModuleNode> list) {
        boolean bl = LayerLookup.isReady();
        if (ConfigLoader2.isBlank(string)) {
            return list;
        }
        Bookmark category = workspace.getPages().findGroup(string);
        if (category == null) {
            return list;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        for (ModuleNode node : list) {
            ModuleNode node2 = node.getParent();
            // With bl set, a node whose parent has a non-empty name is skipped before the owner
            // check, so only top-level nodes or nodes with an unnamed parent can match.
            if (node2 != null && !node2.getName().isEmpty() && bl) {
                continue;
            }
            if (category == node.getOwner()) {
                arrayList.add(node);
            }
            if (!bl) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * A blank or unresolved parent name leaves the list unfiltered. Otherwise it keeps nodes whose
     * getParent() is the resolved node itself, compared by identity.
     */
    private static List<ModuleNode> filterByParent(Workspace workspace, String string, List<ModuleNode> list) {
        boolean bl = LayerLookup.isReady();
        if (ConfigLoader2.isBlank(string)) {
            return list;
        }
        ModuleNode node = workspace.getPages().findItem(string);
        if (node == null) {
            return list;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        for (ModuleNode node2 : list) {
            if (node == node2.getParent()) {
                arrayList.add(node2);
            }
            if (!bl) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * For each node it scans the tags in its item set and adds the node each time a tag's name is
     * listed. With bl set, a node with two matching tags therefore appears twice in the result.
     */
    private static List<ModuleNode> filterByTag(List<String> list, List<ModuleNode> list2) {
        boolean bl = LayerLookup.isReady();
        if (list.isEmpty()) {
            return list2;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        Iterator<ModuleNode> iterator = list2.iterator();
        // The outer label restarts node iteration once a node's tags are exhausted. A node with no
        // tags goes straight back to the next hasNext() check.
        nodes: while (true) {
            boolean bl2 = iterator.hasNext();
            while (bl2) {
                ModuleNode node = iterator.next();
                Iterator iterator2 = node.getItemSet().getItems().iterator();
                while (true) {
                    if (iterator2.hasNext()) {
                        bl2 = list.contains(((Tag) iterator2.next()).getName());
                        if (!bl) {
                            break;
                        }
                        if (bl2) {
                            arrayList.add(node);
                        }
                        if (bl) {
                            continue;
                        }
                    }
                    if (!bl) {
                        return arrayList;
                    }
                    continue nodes;
                }
            }
            return arrayList;
        }
    }

    /**
     * Same scan as filterByTag, but over getTagCopy() and matching on getPrimaryName(). A null
     * criterion list is also treated as no filter.
     */
    private static List<ModuleNode> filterByCapability(List<String> list, List<ModuleNode> list2) {
        boolean bl = LayerLookup.isReady();
        if (ConfigLoader2.isEmptyOrNull(list)) {
            return list2;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        Iterator<ModuleNode> iterator = list2.iterator();
        nodes: while (true) {
            boolean bl2 = iterator.hasNext();
            while (bl2) {
                ModuleNode node = iterator.next();
                Iterator iterator2 = node.getTagCopy().iterator();
                while (true) {
                    if (iterator2.hasNext()) {
                        bl2 = list.contains(((TreeNode5) iterator2.next()).getPrimaryName());
                        if (!bl) {
                            break;
                        }
                        if (bl2) {
                            arrayList.add(node);
                        }
                        if (bl) {
                            continue;
                        }
                    }
                    if (!bl) {
                        return arrayList;
                    }
                    continue nodes;
                }
            }
            return arrayList;
        }
    }

    /**
     * Same scan over the node's notes, which are compared directly as strings. The flag comes from
     * needsInit(), so its meaning is the inverse of the isReady() checks in the other filters.
     */
    private static List<ModuleNode> filterByFeature(List<String> list, List<ModuleNode> list2) {
        boolean bl = LayerLookup.needsInit();
        if (ConfigLoader2.isEmptyOrNull(list)) {
            return list2;
        }
        ArrayList<ModuleNode> arrayList = new ArrayList<ModuleNode>();
        Iterator<ModuleNode> iterator = list2.iterator();
        nodes: while (true) {
            boolean bl2 = iterator.hasNext();
            while (bl2) {
                ModuleNode node = iterator.next();
                Iterator iterator2 = node.getNotes().iterator();
                while (true) {
                    if (iterator2.hasNext()) {
                        bl2 = list.contains((String) iterator2.next());
                        if (bl) {
                            break;
                        }
                        if (bl2) {
                            arrayList.add(node);
                        }
                        if (!bl) {
                            continue;
                        }
                    }
                    if (bl) {
                        return arrayList;
                    }
                    continue nodes;
                }
            }
            return arrayList;
        }
    }

    /**
     * A missing, empty or whitespace-only value gives an immutable empty list, which every list
     * filter treats as no restriction. Any other value is split on commas.
     */
    public static List<String> readList(Node2 node, String string) {
        String string2 = node.putAttr(string, (String)null);
        if (string2 == null || string2.trim().isEmpty()) {
            return Collections.emptyList();
        }
        return Splitter.split(string2, ',');
    }

    /**
     * Returns true and logs string2 under LogTag.H when the value is null or empty. A
     * whitespace-only value is not blank here and returns false.
     */
    public static boolean warnIfEmpty(ProfileLoader profileLoader, String string, String string2) {
        if (ConfigLoader2.isBlank(string)) {
            LogConsole.logExecution(LogTag.H, strings[10], string2);
            return true;
        }
        return false;
    }

    /**
     * Only null and zero-length strings count as blank, so " " is not blank.
     */
    static boolean isBlank(String string) {
        return string == null || string.isEmpty();
    }

    static boolean isEmptyOrNull(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Logs the three values at ERROR level using the format at strings[17].
     */
    public static void logError(String string, String string2, String string3) {
        LogConsole.logFormatted(LogLevel.ERROR, strings[17], string, string2, string3);
    }

    /**
     * A null default is replaced by Record.SENTINEL. A missing, null or blank attribute returns
     * that default, and the reserved value strings[5] always returns SENTINEL. Any other value is
     * looked up by name, and findItem's result is returned as is, without falling back to the
     * default.
     */
    public static Record readFlavor(Workspace workspace, Node2 pageElement2, String string, Record flavor) {
        if (flavor == null) {
            flavor = Record.SENTINEL;
        }
        if (!pageElement2.hasAttr(string)) {
            return flavor;
        }
        if (pageElement2.getAttr(string) == null) {
            return flavor;
        }
        String string2 = pageElement2.getAttr(string);
        if (StringUtil.isBlank(string2)) {
            return flavor;
        }
        if (string2.equals(strings[5])) {
            return Record.SENTINEL;
        }
        Record flavor2 = workspace.getBuffers().findItem(string2);
        return flavor2;
    }

    /**
     * Attribute keys, tag names and log messages, read by fixed index throughout the class.
     */
    private static final String[] strings;

    // decodes the masked string table, chunk by chunk, in two parts with different keys
    static {
        // All 22 slots start as empty strings, so a slot that decoding never reaches holds ""
        // rather than null.
        String[] decoded = new String[22];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLength = 4;
        // Position starts at -1 because each pass first advances it by one. That step skips the
        // length character that follows every chunk.
        int position = -1;
        int key = 95;
        boolean firstPart = true;
        // The layout is a chunk, then one character giving the next chunk's length, then the next
        // chunk. For example, with a first chunk of 4, characters 0 to 3 are decoded, character 4
        // gives the next length, and the next chunk starts at 5.
        while (length > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters within a chunk, and each character is
                // XORed with key ^ mask.
                switch (index % 7) {
                    case 0: {
                        mask = 18;
                        break;
                    }
                    case 1: {
                        mask = 43;
                        break;
                    }
                    case 2: {
                        mask = 22;
                        break;
                    }
                    case 3: {
                        mask = 100;
                        break;
                    }
                    case 4: {
                        mask = 42;
                        break;
                    }
                    case 5: {
                        mask = 78;
                        break;
                    }
                    default: {
                        mask = 118;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets decoded entries share instances with equal string literals elsewhere.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // After the first part, decoding continues with the second part's data, key and first
            // chunk length. count is not reset, so those entries follow the first part's in the
            // table.
            if (!firstPart) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = 6;
            position = -1;
            key = 12;
            firstPart = false;
        }
        strings = decoded;
    }
}
