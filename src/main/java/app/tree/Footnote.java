package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A named type node.
 *
 * Type nodes hold:
 * - A qualified name (dot-separated path)
 * - A display label
 * - Token and tag filters
 * - Child types
 */
public class Footnote {

    /**
     * The fully qualified name of this type.
     */
    private String qualifiedName;
    
    /**
     * Cached simple name (rightmost component of qualified name).
     */
    private String simpleName;
    
    /**
     * Reference to the parent type node, if any.
     */
    private final Footnote parent;
    
    /**
     * Display label.
     */
    private String label;
    
    /**
     * Cached display text.
     */
    private String text;
    
    /**
     * List of child type nodes.
     */
    private List<Footnote> children = null;

    /**
     * Bit set for fast token lookup.
     */
    private BitSet tokenBits;
    
    /**
     * Set of tag references for this type.
     */
    private Set<TreeNode5> tags;
    
    private boolean strictMatch;
    
    private boolean ignoreCase;
    
    /**
     * Generation number taken from the global counter at construction.
     */
    private int generation;
    
    /**
     * Whether this node has been marked.
     */
    private boolean marked;
    
    /**
     * Global generation counter.
     */
    private static int generationCounter = Integer.MIN_VALUE;

    /**
     * Alias names for this type (for namespace resolution).
     */
    private final Set<String> aliasNames = new HashSet<>();

    private int scopeId;

    /**
     * Key table for the packed string constants.
     */
    private static final int[] STRING_KEYS = {119, 119, 72, 54, 80, 67, 114};

    private static final String[] STRINGS;

    static {
        String[] table = new String[34];
        Arrays.fill(table, "");
        int count = unpack("", '\u0003', 10, table, 0);
        unpack("", '\b', 7, table, count);
        STRINGS = table;
    }

    /**
     * Decodes the length-prefixed chunks of {@code packed} into {@code out},
     * starting at index {@code count}, and returns the next free index.
     */
    private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ STRING_KEYS[k % 7]));
                k++;
            } while (k < chars.length);
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
        return count;
    }

    /**
     * Constructor for manually created type nodes.
     *
     * @param n Fully qualified name
     * @param l Display label
     * @param p Parent type node
     * @param s Scope ID
     */
    public Footnote(String n, String l, Footnote p, int s) {
        generation = generationCounter;

        // Store label and parent
        label = l;
        parent = p;

        // Determine scope ID
        if (s >= 0) {
            scopeId = s;
        } else if (p != null) {
            scopeId = p.scopeId;
        } else {
            scopeId = -1;
        }

        // Clean and set qualified name
        n = n.trim();
        if (n.startsWith("")) {
            n = n.substring("".length()).trim();
        }
        if (n.endsWith("")) {
            n = n.substring(0, n.length() - "".length()).trim();
        }
        qualifiedName = n;
        simpleName = n;
        
        // Extract simple name
        if (p != null) {
            String sp = p.getQualifiedName() + "";
            if (n.startsWith(sp)) {
                simpleName = n.substring(sp.length());
            }
        }
        
        ignoreCase = false;
    }

    /**
     * Constructor from a node (deserialization).
     *
     * @param p Parent type node
     * @param n Node containing type data
     * @param c Catalog entry for name resolution
     */
    public Footnote(Footnote p, Node2 n, Entry c) {
        int flag = RuntimeFlags.switchFlag();
        generation = generationCounter;
        parent = p;
        scopeId = n.getIntAttr(STRINGS[28], p == null ? -1 : p.scopeId);
        
        // Name from attributes; without a qualified name it is derived from the parent
        if (n.hasAttr(STRINGS[19])) {
            qualifiedName = simpleName = n.putAttr(STRINGS[27], "");
            if (flag != 0) {
                simpleName = n.putAttr("", "");
            }
        } else {
            simpleName = n.putAttr("", "");
        }

        // Get label from node or catalog
        label = resolveDisplayName(n, c);
        
        // Register in global registry
        ItemRegistry.registerByName(getQualifiedName(), this);

        // Parse aliases
        Iterator<?> itr;
        if (n.hasAttr(STRINGS[0])) {
            itr = Splitter.split(n.putAttr(STRINGS[20], ""), ',').iterator();
            
            while (itr.hasNext()) {
                String alias = (String)itr.next();
                if (flag != 0) {
                    break;
                }
                if (alias != null && !alias.isEmpty()) {
                    ItemRegistry.registerByName(alias, this);
                }
            }
        }
        
        // Read options
        readOptions(n);

        // Load child nodes
        itr = n.getElementsByAnyTag(new String[] { STRINGS[30], STRINGS[29] }).iterator();
        while (itr.hasNext()) {
            Node2 tn = (Node2)itr.next();
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(new Footnote(this, tn, c));
            if (flag != 0) {
                break;
            }
        }
    }
    
    /**
     * Reads options from node.
     * 
     * @param node the node
     */
    private void readOptions(Node2 node) {
        strictMatch = node.getBooleanAttr(STRINGS[21]);
        ignoreCase = node.getBooleanAttr(STRINGS[1]);
        
        // Load tokens
        if (node.hasAttr("")) {
            setTokenBits(Splitter.split(
                node.putAttr("", ""), ','));
        }
        if (node.hasAttr(STRINGS[4])) {
            setTokenBits(Splitter.split(
                node.putAttr(STRINGS[13], ""), ','));
        }
        if (node.hasAttr(STRINGS[26])) {
            setTokenBits(Splitter.split(
                node.putAttr(STRINGS[7], ""), ','));
        }
        
        // Load tags
        if (node.hasAttr("")) {
            setTags(Splitter.split(node.putAttr("", ""), ','));
        }
        if (node.hasAttr(STRINGS[11])) {
            setTags(Splitter.split(node.putAttr(STRINGS[23], ""), ','));
        }
        if (node.hasAttr(STRINGS[31])) {
            setTags(Splitter.split(node.putAttr(STRINGS[5], ""), ','));
        }
    }
    
    /**
     * Loads a type node from a node.
     *
     * @param p Parent type node
     * @param n Node
     * @return Loaded type node or null on error
     */
    static Footnote load(Footnote p, Node2 n) {
        int flag = RuntimeFlags.switchFlag();
        Footnote tn = null;

        // Get type name and label
        String name = n.getAttr(STRINGS[9]);
        Node2 typeNd = n.findFirstByTag(STRINGS[6]);
        String label = typeNd == null ? n.getText() : typeNd.getText();
        if (flag != 0) {
            label = n.getText();
        }
        String elemText = n.getText();

        // Extract name and label from element text if needed
        if (name == null) {
            if (elemText == null || elemText.isEmpty()
                || elemText.charAt(0) != '[') {
                LogConsole.logValue(LogLevel.ERROR, 
                    TextUtil.get(STRINGS[12]) + STRINGS[2] + TextUtil.get(STRINGS[15]));
                LogConsole.logValue(LogLevel.ERROR, n);
                return null;
            }
            int idx = elemText.indexOf(']');
            if (idx < 0) {
                LogConsole.logValue(LogLevel.ERROR, 
                    TextUtil.get(STRINGS[10]) + STRINGS[16] + TextUtil.get(STRINGS[24]));
                LogConsole.logValue(LogLevel.ERROR, n);
                return null;
            }
            name = elemText.substring(1, idx).trim();
            label = elemText.substring(idx+1).trim();
        }
        if (name.isEmpty()) {
            LogConsole.logValue(LogLevel.ERROR, 
                TextUtil.get(STRINGS[10]) + STRINGS[16] + TextUtil.get(STRINGS[24]));
            LogConsole.logValue(LogLevel.ERROR, n);
            return null;
        }
        
        // Get scope ID
        int scopeId = n.getIntAttr(STRINGS[33], -1);
        if (scopeId < 0) {
            scopeId = n.getIntAttr(STRINGS[8], -1);
        }

        // Handle namespace prefix
        String[] sp = name.split("");
        String nameTmp = sp[0];
        if (nameTmp.charAt(0) == '.' && p != null) {
            nameTmp = p.getQualifiedName() + nameTmp;
        }

        // Look up existing type in registry
        tn = ItemRegistry.find(nameTmp);
        if (tn == null) {
            tn = new Footnote(nameTmp, label, p, scopeId);
        }
        
        // Register aliases
        registerNames(p, sp, tn);
            
        // Set label if empty
        if (tn.getLabel().isEmpty()) {
            tn.label = label;
        }
        
        // Set scope ID if not set
        if (tn.scopeId < 0) {
            tn.scopeId = scopeId;
        }

        // Read options
        tn.readOptions(n);
        
        // Load child type elements
        Iterator<?> itr = n.getElementsByTag(STRINGS[17])
            .iterator();
        while (itr.hasNext()) {
            Node2 toh = (Node2)itr.next();
            Footnote cn = load(tn, toh);
            if (flag != 0) {
                return cn;
            }
            if (cn != null) {
                tn.addChild(cn);
            }
            if (flag != 0) {
                break;
            }
        }
        
        return tn;
    }
    
    /**
     * Registers type names with name resolver.
     */
    private static void registerNames(Footnote p, String[] sp, 
        Footnote tn) {
        int flag = RuntimeFlags.switchFlag();
        
        // Register each name component
        names:
        for (String s: sp) {
            if (s.charAt(0) == '.' && p != null) {
                // For qualified names, register with parent prefix
                for (String ts: p.aliasNames) {
                    ItemRegistry.registerByName(ts + s, tn);
                    if (flag != 0) {
                        break names;
                    }
                }
                if (flag != 0) {
                    // Register simple name too
                    ItemRegistry.registerByName(s, tn);
                }
            } else {
                // Register plain name
                ItemRegistry.registerByName(s, tn);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public String getQualifiedName() {
        if (qualifiedName == null) {
            if (parent == null) {
                qualifiedName = simpleName;
            } else {
                qualifiedName = String.format(STRINGS[18], parent.getQualifiedName(), simpleName);
            }
        }
        return qualifiedName;
    }

    /**
     * Gets simple name.
     */
    public String getSimpleName() {
        int flag = RuntimeFlags.switchFlag();
        if (simpleName == null) {
            int idx = qualifiedName.lastIndexOf('.');
            if (idx < 0) {
                simpleName = qualifiedName;
                if (flag != 0) {
                    simpleName = qualifiedName.substring(idx + 1);
                }
            } else {
                simpleName = qualifiedName.substring(idx + 1);
            }
        }
        return simpleName;
    }

    /**
     * Gets this type's label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the parent type.
     */
    public Footnote getParent() {
        return parent;
    }

    /**
     * Gets the scope ID.
     */
    public int getScopeId() {
        return scopeId;
    }

    /**
     * Checks whether the key passes the token filter; no key or no filter passes.
     */
    public boolean acceptsToken(CatalogKey ck) {
        if (ck == null) {
            return true;
        }
        if (tokenBits != null && !tokenBits.isEmpty()) {
            return tokenBits.get(ck.getIndex());
        }
        return true;
    }

    /**
     * Checks whether the key is set in the token filter; no key or no filter fails.
     */
    public boolean containsToken(CatalogKey ck) {
        if (ck == null) {
            return false;
        }
        if (tokenBits != null && !tokenBits.isEmpty()) {
            return tokenBits.get(ck.getIndex());
        }
        return false;
    }

    /**
     * Adds a child type.
     */
    public void addChild(Footnote n) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(n);
    }

    /**
     * Gets count of children.
     */
    public int childCount() {
        return children == null ? 0 : children.size();
    }
    
    /**
     * Checks if has children.
     */
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * Gets children list.
     */
    public List<Footnote> getChildren() {
        return children == null ? Collections.emptyList() : children;
    }

    /**
     * Gets description.
     */
    public String describe() {
        return String.format(STRINGS[3], getQualifiedName());
    }

    /**
     * Gets as text.
     */
    public String asText() {
        return toString();
    }

    /**
     * Gets as string.
     */
    public String asString() {
        return toString();
    }
    
    @Override
    public String toString() {
        int flag = RuntimeFlags.switchFlag();
        if (text == null) {
            Footnote tn = ItemRegistry.get(scopeId);
            if (tn == null) {
                text = label;
                if (flag != 0) {
                    text = String.format(STRINGS[25], tn.getSimpleName(), label);
                }
            } else {
                text = String.format(STRINGS[25], tn.getSimpleName(), label);
            }
        }
        return text;
    }

    /**
     * Collects self and descendants.
     */
    public void collectInto(List<Footnote> lis) {
        int flag = RuntimeFlags.loopFlag();
        lis.add(this);
        if (children == null) {
            return;
        }
        for (Footnote child: children) {
            child.collectInto(lis);
            if (flag == 0) {
                break;
            }
        }
    }

    /**
     * Checks strict match mode.
     */
    public boolean isStrictMatch() {
        return strictMatch;
    }
    
    /**
     * Checks ignore case mode.
     */
    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    /**
     * Increments generation counter.
     */
    public static void nextGeneration() {
        generationCounter = generationCounter + 1;
    }
    
    /**
     * Marks this node.
     */
    public void mark() {
        marked = true;
    }
    
    /**
     * Checks if marked.
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * Sets tokens from list.
     */
    private void setTokenBits(List<String> lis) {
        tokenBits = new BitSet();
        int flag = RuntimeFlags.loopFlag();
        
        Iterator<?> itr = lis.iterator();
        while (itr.hasNext()) {
            String s = (String)itr.next();
            CatalogKey t = NameRegistry.find(s);
            if (t != null) {
                tokenBits.set(t.getIndex());
            }
            if (flag == 0) {
                break;
            }
        }
    }
    
    /**
     * Sets tags from list.
     */
    private void setTags(List<String> lis) {
        int flag = RuntimeFlags.switchFlag();
        tags = new HashSet<>();
        
        Iterator<?> itr = lis.iterator();
        while (itr.hasNext()) {
            String s = (String)itr.next();
            TreeNode5 t = ResourceHub.getMainService().find(s);
            if (t != null) {
                tags.add(t);
            }
            if (flag != 0) {
                break;
            }
        }
    }
    
    /**
     * Resolves display name from node or catalog.
     */
    private String resolveDisplayName(Node2 n, Entry c) {
        String label = n.getText();
        if (label == null || label.isEmpty()) {
            if (c != null) {
                label = c.lookup(getQualifiedName());
            }
            if (label == null || label.isEmpty()) {
                label = TextUtil.format(STRINGS[22], getQualifiedName());
            }
        }
        return label;
    }
    
    /**
     * Resolves type references from element.
     */
    static Set<Footnote> resolveTypes(Node2 elt, String line) {
        int flag = RuntimeFlags.switchFlag();
        Set<Footnote> refs = new HashSet<>();

        Iterator<?> itr = elt.getElementsByAnyTag(
                new String[] { STRINGS[14], STRINGS[32] })
            .iterator();
        while (itr.hasNext()) {
            Node2 nd = (Node2)itr.next();
            String nm = nd.putAttr("", (String)null);

            Footnote t = ItemRegistry.find(nm);
            if (t == null) {
                int aline = nd.getIntAttr(STRINGS[33], 0);
                if (aline < 0 && flag == 0) {
                    continue;
                }
                LogConsole.logWarningWithIndex(nm, line, aline);
                t = ItemRegistry.createAlias(nm, aline);
            }
            if (t != null) {
                refs.add(t);
            }
            if (flag != 0) {
                break;
            }
        }
        
        return refs;
    }
    
    /**
     * Adds a name to this type's namespace aliases.
     * 
     * @param name the alias name to add
     */
    void addName(String name) {
        aliasNames.add(name);
    }
}
