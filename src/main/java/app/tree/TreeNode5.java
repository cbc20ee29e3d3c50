package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a node within a hierarchical tree structure.
 * Encapsulates naming, hierarchy, state, and metadata for tree elements.
 */
public class TreeNode5 {

    private static int nextId = 0;

    public static final TreeNode5 root;

    private final DefinitionRegistry registry;

    // Identity
    private final int id;
    private final BitSet ancestorIds = new BitSet();
    private String name;
    private String qualifiedName;
    private final List<String> names = new ArrayList<>(1);
    private String headLabel;
    private String tailLabel;
    private String label;

    // Hierarchy
    private TreeNode5 parent;
    private int depth;
    private final List<TreeNode5> children = new ArrayList<>(0);
    private final List<TreeNode5> visibleChildrenCache = new ArrayList<>(0);
    private SettingsBlock attributes;

    // State
    private boolean marked;
    private boolean active;
    private boolean restricted;
    private boolean dirty;
    private double weight;

    // Metadata
    private FileSet handler;
    private Adjustment kind = null;
    private BucketSet scope;
    private Set<TreeNode5> related;
    private String rawValue;

    private static final String[] constants;
    static {
        // Decodes the string table from two encoded blobs, each a sequence of length-prefixed chunks
        String[] decoded = new String[14];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0002';
        int key = 105;
        boolean secondBlob = false;
        int pos = -1;
        while (blobLength > 0) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\n';
            key = 116;
            pos = -1;
        }
        constants = decoded;
        nextId = 0;
        String[] arrstring = TreeNode5.constants;
        root = new TreeNode5(arrstring[3], Localizer.translate(arrstring[6]), ResourceHub.getMainService());
    }

    public TreeNode5(String name, String qualifiedName, DefinitionRegistry context) {
        this.id = nextId++;
        this.registry = context;
        this.parent = null;

        addName(name);
        attach(qualifiedName, parent);
    }

    public TreeNode5(String name, String qualifiedName, TreeNode5 parent) {
        this.id = nextId++;
        if (parent == null)
            DebugLog.logPair(constants[1], (Object) name);
        this.registry = parent == null ? ResourceHub.getMainService() : parent.registry;
        
        addName(name);
        attach(qualifiedName, parent);
    }

    public TreeNode5(List<String> names, String qualifiedName, TreeNode5 parent) {
        String context = DefinitionRegistry.getContext();
        this.id = nextId++;
        if (parent == null)
            DebugLog.logPair(constants[10], (Object) names.get(0));
        this.registry = parent == null ? ResourceHub.getMainService() : parent.registry;
        
        Iterator<String> iterator = names.iterator();
        while (true) {
            if (iterator.hasNext()) {
                addName(iterator.next());
                if (context != null)
                    break;
                continue;
            }
            attach(qualifiedName, parent);
            break;
        }

        if (TextUtil.findOverride() != null) {
            DefinitionRegistry.setContext("");
        }
    }

    void addNames(List<String> names) {
        for (String n : names) {
            addName(n);
            if (DefinitionRegistry.getContext() != null)
                break;
        }
    }

    private void addName(String nameIn) {

        // Normalize null name to a generated variant
        String n = nameIn == null ? constants[8] + String.valueOf(id) : nameIn;
        if (name == null)
            name = simpleNameOf(n);
        if (!names.contains(n))
            names.add(n);
    }

    private String simpleNameOf(String input) {
        String s = input;
        try {
            s = input.substring(input.lastIndexOf(46) + 1);
        } catch (Exception exception) {
        }
        return s;
    }

    private void attach(String qualifiedName, TreeNode5 parent) {
        // Apply alias override for aliased nodes
        if ((name.equalsIgnoreCase(constants[13])) && TextUtil.findAlias() != null) {
            addName(TextUtil.findAlias());
            qualifiedName = TextUtil.aliasValue();
        }

        this.parent = parent;
        this.qualifiedName = qualifiedName;
        this.active = parent == null || parent.active;
        this.restricted = parent != null && parent.restricted;
        this.depth = parent == null ? 1 : parent.depth + 1;
        ancestorIds.set(id);

        if (parent != null) {
            ancestorIds.or(parent.ancestorIds);
        }
        refreshLabels();
    }

    void refreshLabels() {
        String primaryName = getPrimaryName();
        String simpleName = getName();
        this.label = String.format(constants[5], primaryName, this.qualifiedName);
        this.headLabel = this.label.substring(0, Math.min(this.label.length(), primaryName.length() + 2));
        this.tailLabel = String.format(constants[4], simpleName, this.qualifiedName);

        for (TreeNode5 child : children) {
            child.refreshLabels();
        }
    }

    public TreeNode5 getParent() {
        return parent;
    }

    /** Whether the node is this node, one of its ancestors, or an ancestor of a node related to it. */
    public boolean isDescendantOf(TreeNode5 node) {
        return node != null && ancestorIds.get(node.id);
    }

    public String getName() {
        return name == null ? constants[11] + String.valueOf(id) : name;
    }

    public String getPrimaryName() {
        try {
            return names.get(0);
        } catch (Exception e) {
            return constants[8] + String.valueOf(id);
        }
    }

    public int getDepth() {
        return depth;
    }

    public String getHeadLabel() {
        return headLabel;
    }

    public String getTailLabel() {
        return tailLabel;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    void removeChild(TreeNode5 child) {
        if (child == null) {
            return;
        }
        removeChildNamed(child.getPrimaryName());
    }

    private void removeChildNamed(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        TreeNode5 toRemove = null;
        for (TreeNode5 child : children) {
            boolean matches = id.equals(child.getPrimaryName());
            if (DefinitionRegistry.getContext() != null)
                break;
            if (matches) {
                toRemove = child;
            }
        }

        if (toRemove != null) {
            children.remove(toRemove);
        }
        registry.invalidate();
    }

    void clearChildren() {
        children.clear();
        registry.invalidate();
    }

    public List<TreeNode5> getVisibleChildren() {
        if (visibleChildrenCache.isEmpty())
            for (TreeNode5 child : children) {
                if (!child.isIncluded()) continue;
                visibleChildrenCache.add(child);
            }
        return visibleChildrenCache;
    }

    void addChild(TreeNode5 child) {
        child.attach(child.qualifiedName, this);
        children.add(child);

        if (parent != null) {
            child.depth = parent.depth + 1;
        }

        registry.invalidate();
    }

    public int countVisibleChildren() {
        return getVisibleChildren().size();
    }

    public boolean hasVisibleChildren() {
        return !getVisibleChildren().isEmpty();
    }

    public List<TreeNode5> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public SettingsBlock getAttributes() {
        return attributes;
    }

    void indexNames(Map<String, TreeNode5> scopes) {
        if (names.contains(constants[7])) {
            DebugLog.logPair(constants[2], names);
        }

        if (parent != null) {
            String fullName = parent.getPrimaryName() + "" + getName();
            if (names.contains(fullName)) {
                names.remove(fullName);
            }
            names.add(0, fullName);
        }

        for (String string : names) {
            scopes.put(string, this);
        }

        for (TreeNode5 child : children) {
            child.indexNames(scopes);
        }
    }

    void collectIncluded(List<TreeNode5> out) {
        if (!isIncluded()) {
            return;
        }

        out.add(this);

        for (TreeNode5 child : children) {
            child.collectIncluded(out);
            if (DefinitionRegistry.getContext() != null)
                break;
        }
    }

    public void addAttribute(String key, String value, String namespace) {
        if (attributes == null) {
            attributes = new SettingsBlock();
        }
        attributes.addEntry(key, value, namespace);
    }

    public int getId() {
        return id;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public boolean isMarked() {
        return marked;
    }

    /** A node made for a name that no definition declared. */
    void markCreated() {
        dirty = true;
    }

    public void mark() {
        marked = true;
    }

    void readScope(Node2 node) {
        String context = DefinitionRegistry.getContext();
        if (scope == null) {
            if (parent == null) {
                scope = BucketSet.DEFAULT;
                if (context != null)
                    scope = BucketSet.of(parent.getScope());
            } else {
                scope = BucketSet.of(parent.getScope());
            }
        }

        String byAxis = node.putAttr(constants[9], (String)null);
        if (byAxis == null) {
            return;
        }

        String filesAttr = node.putAttr(constants[0], (String)null);
        ValueGrid files = new ValueGrid();

        for (String token : Splitter.split(byAxis, ',')) {
            String axisKey = token.trim();
            if (context != null) {
                return;
            }
            if (axisKey.isEmpty()) {
                continue;
            }
            CatalogKey axis = ErrorReporter.findAxis(axisKey);
            if (axis == null) {
                continue;
            }

            if (filesAttr == null) {
                files.set(axis.getIndex(), axis.getIndex(), 100);
            } else {
                for (String fileTag : Splitter.split(filesAttr, ',')) {
                    String tag = fileTag.trim();
                    if (tag.isEmpty()) {
                        continue;
                    }
                    CatalogKey source = ErrorReporter.findAxis(tag);
                    if (source != null) {
                        files.set(source.getIndex(), axis.getIndex(), 100);
                    }
                }
            }
        }

        applyScope(BucketSet.fromGrid(files));
    }

    private void applyScope(BucketSet scope) {
        if (scope == null) {
            return;
        }

        if (this.scope == null) {
            this.scope = scope;
            if (DefinitionRegistry.getContext() == null) {
                return;
            }
        }
        this.scope = this.scope.merge(scope);
    }

    void readKind(Node2 node, String tag) {
        String raw = node.getAttr(tag);
        if (raw == null) {
            return;
        }
        try {
            this.kind = Adjustment.of(Integer.parseInt(raw));
        } catch (Exception e) {
            // Not a number; resolve from the text
            this.kind = Adjustment.parse(raw);
        }
    }

    void readRawValue(Node2 node, String attr) {
        String val = node.getAttr(attr);
        if (val == null) {
            return;
        }
        rawValue = val;
        dirty = false;
    }

    public BucketSet getScope() {
        if (scope == null && parent != null) {
            scope = parent.getScope();
        }
        return scope;
    }

    public void addRestriction(boolean restrictedFlag) {
        this.restricted |= restrictedFlag;
    }

    public boolean isIncluded() {

        if (!active) return false;
        if(restricted)
            return FeatureFlags.isEnabled(constants[12]);
        return true;
    }

    public FileSet getHandler() {
        return handler;
    }

    public void setHandler(FileSet v) {
        this.handler = v;
    }

    public void addRelated(TreeNode5 node) {
        if (related == null) {
            related = new HashSet<TreeNode5>();
        }
        related.add(node);
        ancestorIds.or(node.ancestorIds);
    }

    public Set<TreeNode5> getRelated() {
        return related;
    }

    public List<String> getNames() {
        return names;
    }

    public boolean matchesPrefixOf(TreeNode5 other) {
        if (other == null) return true;
        String targetName = other.getPrimaryName();
        if (targetName == null || targetName.isEmpty()) return true;

        String currentName = getPrimaryName();
        if (currentName.equals(targetName)) return true;
        if (currentName.length() <= targetName.length()) return false;

        return currentName.startsWith(targetName) && currentName.charAt(targetName.length()) == '.';
    }

    public void setQualifiedName(String qualifiedName) {
        if (qualifiedName == null || qualifiedName.isEmpty()) return;
        this.qualifiedName = qualifiedName;
        refreshLabels();
    }

    public TreeNode5 getEnclosingNode() {
        return null;
    }

    public void setScope(BucketSet scope) {
        this.scope = scope;
    }

    void deactivate() {
        active = false;
        for (TreeNode5 child : children) {
            child.deactivate();
            if(DefinitionRegistry.getContext()!=null)break;
        }
    }

    public void activate() {
        active = true;

        TreeNode5 node = this;
        while (node != null) {
            node.active = true;
            node = node.parent;
            if (DefinitionRegistry.getContext() != null)
                break;
        }
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void resetVisibleCache() {
        visibleChildrenCache.clear();
        for (TreeNode5 child : children) {
            child.resetVisibleCache();
        }
    }
}
