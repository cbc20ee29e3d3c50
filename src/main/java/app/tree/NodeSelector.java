package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Resolves which tree items are selected by a set of attributes.
 */
class NodeSelector {

    /**
     * Words used by selector logic.
     */
    private static final String[] lookupStrings;

    static {
        // Decodes the lookup strings from their packed form
        String[] decoded = new String[13];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0005';
        int position = -1;
        int key = 11;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            position = -1;
            key = 17;
            lastBlock = true;
        }
        lookupStrings = decoded;
    }

    private final Set<Node> matches;
    private final Set<TreeItem2> modules;
    private final Catalog symbolIndex;
    private final ActionContext context;
    private boolean includeSubtypes;
    private boolean includeInherited;

    NodeSelector(ActionContext context, Attributes attrs) {
        this.matches = new HashSet<>();
        this.modules = new HashSet<>();

        this.context = context;

        this.symbolIndex = context.findCatalog(null);
        if (symbolIndex == null) {
            return;
        }
        
        if (attrs.hasAttr(lookupStrings[1])) {
            matchByPattern(attrs);
            closeOverDependencies(matches);
            return;
        }
        if (attrs.getAttr(lookupStrings[9]) != null) {
            addScopedNodes(attrs);
        } else {
            applyAttributes(attrs);
        }
        closeOverDependencies(matches);
    }

    // ---- Resolution entry points ----
    private void applyAttributes(Attributes attrs) {
        List<Node> roots = resolveNodes(attrs);
        int depth = attrs.getIntAttr(lookupStrings[0], 100);
        this.includeSubtypes = attrs.getBooleanAttr(lookupStrings[7]);
        this.includeInherited = attrs.getBooleanAttr(lookupStrings[8]);
        for (Node root : roots) {
            visitNode(root, depth - root.computeSize());
        }
    }

    // Builds matching nodes tree for the candidate node
    private void visitNode(Node node, int depth) {
        if (depth < 0) {
            return;
        }
        switch (TagKindMap.ordinals[node.getSpec().ordinal()]) {
            case 1:
            if (!includeSubtypes) {
                return;
            }
            break;
            case 2:
            break;
            case 3:
            matches.add(node);
            return;
            case 4:
            if (!includeInherited) {
                return;
            }
            visitNode(node.getBody(), depth);
            matches.add(node);
            return;
            case 5:
            case 6:
            matches.add(node);
            return;
            default:
            return;
        }
        matches.add(node);
        for (Node child : node.getChildren()) {
            visitNode(child, depth - 1);
        }
    }

    // Adds the module and its descendants down to the given depth.
    private void visitItem(TreeItem2 item, int depth) {
        if (depth < 0) {
            return;
        }
        modules.add(item);
        for (TreeItem2 child : item.getChildren()) {
            visitItem(child, depth - 1);
        }
    }

    // Adds to [nodes] their ancestors and, recursively, the listeners of those nodes.
    private static void closeOverDependencies(Set<Node> nodes) {
        Set<Node> checked = new HashSet<>();
        Set<Node> notScanned = new HashSet<>();
        for (Node n : nodes) {
            // Iterate ascending the tree scanning dependencies
            Node start = n;
            while (start != null) {
                if (!checked.add(start)) {
                    break;
                }
                if (start.getListeners() != null) {
                    for (AliasNode dependent : start.getListeners()) {
                        if (!checked.contains(dependent)) {
                            notScanned.add(dependent);
                        }
                    }
                }
                start = start.getParentNode();
            }
        }
        nodes.addAll(checked);
        notScanned.removeAll(nodes);
        // Listeners not yet in the selection are closed over the same way
        if (notScanned.size() > 0) {
            closeOverDependencies(notScanned);
            nodes.addAll(notScanned);
        }
    }

    // Returns the nodes named by the key attributes, looked up in the symbol index.
    // Without keys, the root items are returned.
    private List<Node> resolveNodes(Attributes attrs) {
        String keysText = SettingsReader.findFirstValue(attrs, new String[]{
            lookupStrings[11],
            lookupStrings[3]
        });
        if (keysText == null || keysText.isEmpty()) {
            return symbolIndex.getItems();
        }
        List<Node> keys = new ArrayList<>();
        for (String ktxt : Splitter.split(keysText)) {
            if (ktxt == null) {
                continue;
            }
            String full = ktxt.trim();
            if (full.isEmpty()) {
                continue;
            }
            Node node = symbolIndex.getItem(full);

            // Keys that do not resolve to a node are reported and skipped.
            if (node == null) {
                LogConsole.verifyEvent(full);
            } else {
                keys.add(node);
            }
        }
        return keys;
    }

    // Selects control nodes whose text matches one of the patterns from the attributes.
    private void matchByPattern(Attributes attrs) {
        List<Pattern> patterns = PatternParser.compilePatterns(attrs);
        if (patterns != null && !patterns.isEmpty()) {
            for (Node n : symbolIndex.getItems()) {
                if (n.getSpec() != NodeKind.Control) {
                    continue;
                }
                for (Pattern p : patterns) {
                    if (p.matcher(n.getText()).find()) {
                        matches.add(n);
                    }
                }
            }
        }
    }

    private void addScopedNodes(Attributes attrs) {
        for (Node2 scopesNode : attrs.getElementsByTag(lookupStrings[10])) {
            List<Node> roots = symbolIndex.getItems();
            Node2 contentNode = findScopeElement(scopesNode.getFirstChild());
            List<Node> scoped = applyChain(contentNode, roots);
            matches.addAll(scoped);
        }
    }

    private Node2 findScopeElement(Node2 node) {
        Node2 cur = node;
        while (cur != null) {
            if (cur.getTagName().equalsIgnoreCase(lookupStrings[5]) || cur.getTagName().equalsIgnoreCase(lookupStrings[12]) || cur.getTagName().equalsIgnoreCase(lookupStrings[6])) {
                return cur;
            }
            cur = cur.getNextSibling();
        }
        return null;
    }

    private List<Node> applyChain(Node2 first, List<Node> baseline) {
        if (first == null) {
            return baseline;
        }
        Node2 current = first;
        List<Node> state = baseline;
        while (true) {
            state = applyStep(current, state);
            current = findScopeElement(current.getNextSibling());
            if (current == null) {
                return state;
            }
            if (state.isEmpty()) {
                return state;
            }
            List<Node> merged = new ArrayList<>();
            for (Node item : state) {
                merged.addAll(item.getChildren());
            }
            state = merged;
        }
    }

    private List<Node> applyStep(Node2 one, List<Node> items) {
        if (one.getTagName().equalsIgnoreCase(lookupStrings[2])) {
            return filterByNames(one, items);
        }
        if (one.getTagName().equalsIgnoreCase(lookupStrings[12])) {
            return filterByPatterns(one, items);
        }
        if (one.getTagName().equalsIgnoreCase(lookupStrings[4])) {
            return expandByOption(one, items);
        }
        return items;
    }

    private List<Node> filterByNames(Node2 nameNode, List<Node> source) {
        String nameText = nameNode.getText();
        if (nameText == null || nameText.isEmpty()) {
            return source;
        }
        List<Node> filtered = new ArrayList<>();
        for (String one : Splitter.split(nameText, ',')) {
            for (Node item : source) {
                if (item.getText().equals(one.trim())) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    private List<Node> filterByPatterns(Node2 patternNode, List<Node> source) {
        List<Node> filtered = new ArrayList<>();
        List<Pattern> patterns = PatternParser.compilePatterns(patternNode.getText());
        if (patterns != null && !patterns.isEmpty()) {
            for (Node item : source) {
                for (Pattern p : patterns) {
                    if (p.matcher(TreeNode2.getTitle(item)).find()) {
                        filtered.add(item);
                    }
                }
            }
        } else {
            filtered.addAll(source);
        }
        return filtered;
    }

    private List<Node> expandByOption(Node2 optionNode, List<Node> source) {
        List<Node> expanded = new ArrayList<>();
        Cookie option = findOption(optionNode.getText());
        if (option == null) {
            expanded.addAll(source);
        } else {
            expandRecursive(expanded, option, source);
        }
        return expanded;
    }

    private void expandRecursive(List<Node> out, Cookie option, List<Node> roots) {
        for (Node item : roots) {
            out.add(item);
            if (item.isReady() && option.matches(item)) {
                expandRecursive(out, option, item.getChildren());
            }
        }
    }

    private Cookie findOption(String name) {
        Cookie option = context.getWorkspace().getSearchResults().find(symbolIndex, name);
        if (option == null) {
            option = symbolIndex.getSchema().find(name);
        }
        return option;
    }

    /**
     * @return the selected nodes
     */
    Set<Node> getNodes() {
        return matches;
    }

    /**
     * @return the selected modules
     */
    Set<TreeItem2> getModules() {
        return modules;
    }

    // Filters the selected nodes by the flags and tags of the given context.
    Set<Node> selectNodes(ActionContext parent, Attributes params) {

        NodeGroup docsView = parent.getScope(null);
        if (docsView == null) {
            docsView = parent.getWorkspace().getDocuments().getRoot();
        }
        EnumSet<Tristate> toggleFlags = SettingsReader.readFlagSet(params);
        List<Tag> includeTags = parent.getTags();
        return selectFromSet(matches, docsView, toggleFlags, includeTags);
    }

    // Keeps the nodes whose decision fits the flags and, when tags are given, the nodes
    // whose own or ancestor style contains one of them.
    static Set<Node> selectFromSet(Set<Node> input, NodeGroup scope, EnumSet<Tristate> toggleFlags, List<Tag> includeTags) {
        Tab model = scope.getOwner().getTabs().getSelected();

        Assignment style = model.styleFor(scope);
        Set<Node> result = input;
        if (toggleFlags.contains(Tristate.YES) && !toggleFlags.contains(Tristate.NO)) {
            result = new HashSet<>();
            for (Node node : input) {
                Decision status = style.decide(node);
                if (status != Decision.NO) {
                    result.add(node);
                }
            }
        } else if (!toggleFlags.contains(Tristate.YES) && toggleFlags.contains(Tristate.NO)) {
            result = new HashSet<>();
            for (Node node : input) {
                Decision status = style.decide(node);
                if (status == Decision.NO) {
                    result.add(node);
                }
            }
        }
        if (includeTags == null || includeTags.isEmpty()) {
            return result;
        }

        Set<Node> additions = new HashSet<>();
        for (Node candidate : result) {
            // Walk up the ancestors of the candidate
            Node descend = candidate;
            while (descend != null) {
                if (additions.contains(descend) || containsAnyTag(includeTags, descend.resolveStyle(scope))) {
                    additions.add(candidate);
                    break;
                }
                descend = descend.getParentNode();
            }
        }
        closeOverDependencies(additions);
        return additions;
    }

    private static boolean containsAnyTag(List<Tag> tags, ItemSet style) {
        for (Tag t : tags) {
            if (style.contains(t)) {
                return true;
            }
        }
        return false;
    }
}
