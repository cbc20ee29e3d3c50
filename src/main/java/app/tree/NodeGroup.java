package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NodeGroup {

    private static int nextId;
    private static int globalFlag;
    private static final String[] STRINGS;

    static {
        // decodes the string table used by this class
        String[] decoded = new String[21];
        Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        setGlobalFlag(36);
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 65;
        boolean lastSource = false;
        while (sourceLength > 0) {
            offset++;
            char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < sourceLength) {
                chunkLength = source.charAt(offset);
                continue;
            }

            if (lastSource) {
                break;
            }

            source = "";
            sourceLength = source.length();
            chunkLength = '\u0004';
            offset = -1;
            key = 60;
            lastSource = true;
        }
        STRINGS = decoded;
        nextId = 0;
    }

    private final int id = nextId++;
    public final Workspace context;
    private final ModuleNode primaryLink;
    private final ModuleNode secondaryLink;
    private final ItemSet properties;
    private final Set<TreeNode5> inheritedItems = new HashSet<>();
    private final NodeTree2 options = new NodeTree2(ResourceHub.getMainService());
    private final Set<TreeNode5> ownItems = new HashSet<>();
    private final Map<Integer, FlaggedViewportNode> methodViews = new HashMap<>();
    private final Map<Integer, FlaggedSourceNode> fieldViews = new HashMap<>();
    private final Map<Catalog, ReportBuilder4> resolvedCache = new HashMap<>();
    private final List<ModuleNode> parentLinks = new ArrayList<>();
    private final BitSet computedFlags = new BitSet();
    private final Map<TreeNode5, ModuleNode> linkByKey = new HashMap<>();
    private String name;
    private String description;
    private String comment = "";
    private boolean frozen = false;
    private String cachedLabel = null;
    private String cachedPath = null;
    private final List<NodeGroup> children = new ArrayList<>();
    private NodeGroup parent = null;
    private List<NodeGroup> savedChildren;
    private FileSet scope;
    private FileSet savedScope;
    private SecurityLevel securityLevel = SecurityLevel.SYSTEM_HIGH;
    private AccessLevel cachedLevel;
    private CandidateSolver lastRegistry;
    private CandidateSolver lastContext;
    private NodeValueIndex defaultView = null;
    private Quantity[] cachedValues;

    public NodeGroup(Workspace context, String name, String description) {
        this.context = context;
        this.name = name;
        this.description = description;
        this.properties = new ItemSet(context);
        this.primaryLink = new ModuleNode(this);
        this.secondaryLink = new ModuleNode(this);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName(boolean withPrefix) {
        if (name.equalsIgnoreCase(STRINGS[16])) {
            return name;
        }

        if (withPrefix) {
            int index = context.getDocumentList().indexOf(this);
            return STRINGS[3] + index;
        }

        return name;
    }

    public void setName(String name) {
        if (name == null) {
            return;
        }

        if (name.equalsIgnoreCase(STRINGS[11])) {
            return;
        }

        if (this.name.equals(name)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        context.getDocuments().rekey(this, name);
        this.name = name;
        clearCache();
    }

    public void clearCache() {
        cachedLabel = null;
        cachedPath = null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (description == null) {
            return;
        }

        if (this.description.equals(description)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        this.description = description;
        clearCache();
    }

    @Override
    public String toString() {
        if (cachedLabel == null) {
            cachedLabel = String.format(STRINGS[6], name, description);
        }

        return cachedLabel;
    }

    public String getPath() {
        int bias = getInverseFlag();
        if (cachedPath == null) {
            int depth = getDepth();
            if (depth <= 1) {
                cachedPath = String.format(STRINGS[19], this);
                if (bias != 0) {
                    cachedPath = String.format(String.format(STRINGS[4], (depth - 1) * 5), "", this);
                }
            } else {
                cachedPath = String.format(String.format(STRINGS[4], (depth - 1) * 5), "", this);
            }
        }

        return cachedPath;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        if (this.comment.equals(comment)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        if (comment == null) {
            comment = "";
        }

        this.comment = comment.trim();
    }

    public NodeGroup getParent() {
        return parent;
    }

    public void setParent(NodeGroup parent) {
        this.parent = parent;
        clearCache();
    }

    public List<NodeGroup> getChildren() {
        return children;
    }

    public void collectSubtree(List<NodeGroup> output) {
        output.add(this);
        for (NodeGroup child : children) {
            child.collectSubtree(output);
        }
    }

    public int getDepth() {
        if (parent == null) {
            return 1;
        }

        return 1 + parent.getDepth();
    }

    public boolean isAncestorOrSelf(NodeGroup node) {
        if (node == null) {
            return false;
        }

        if (node == this) {
            return true;
        }

        if (parent == null) {
            return false;
        }

        return parent.isAncestorOrSelf(node);
    }

    public FlaggedSourceNode getFieldView(Node field) {
        if (field == null) {
            return null;
        }

        FlaggedSourceNode view = fieldViews.get(field.getIndex());
        if (view == null) {
            view = new FlaggedSourceNode(field, this);
            fieldViews.put(field.getIndex(), view);
        }

        return view;
    }

    public FlaggedViewportNode getMethodView(TreeItem2 method) {
        if (method == null) {
            return null;
        }

        FlaggedViewportNode view = methodViews.get(method.getIndex());
        if (view == null) {
            view = new FlaggedViewportNode(method, this);
            methodViews.put(method.getIndex(), view);
        }

        return view;
    }

    public void snapshotChildren() {
        int bias = getInverseFlag();
        savedScope = scope;
        if (savedChildren == null) {
            savedChildren = new ArrayList<>(children.size());
        }

        savedChildren.clear();
        savedChildren.addAll(children);

        for (NodeGroup child : children) {
            child.snapshotChildren();
            if (bias != 0) {
                break;
            }
        }
    }

    public void restoreChildren() {
        scope = savedScope;
        children.clear();
        int bias = getGlobalFlag();
        children.addAll(savedChildren);

        Iterator<NodeGroup> iterator = children.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                iterator = children.iterator();
                break;
            }

            iterator.next().setParent(this);
            if (bias == 0) {
                break;
            }
        }

        while (iterator.hasNext()) {
            iterator.next().restoreChildren();
            if (bias == 0) {
                break;
            }
        }
    }

    public boolean hasActiveLinks() {
        return hasActiveLinksRecursive();
    }

    private boolean hasActiveLinksRecursive() {
        int bias = getInverseFlag();
        for (ModuleNode link : getParentLinks()) {
            if (link.isActive()) {
                return true;
            }
            if (bias != 0) {
                break;
            }
        }

        return false;
    }

    public void clearResolvedCache() {
        defaultView = null;
        resolvedCache.clear();
    }

    public Set<TreeNode5> getOwnItems() {
        int bias = getGlobalFlag();
        if (ownItems.isEmpty()) {
            for (ModuleNode link : getParentLinks()) {
                if (bias == 0) {
                    return ownItems;
                }
                ownItems.addAll(link.getTagCopy());
            }
        }

        return ownItems;
    }

    public Set<TreeNode5> getInheritedItems() {
        int bias = getGlobalFlag();
        if (inheritedItems.isEmpty()) {
            links:
            for (ModuleNode link : context.getPages().getAllItems()) {
                if (!link.isEnabled() && bias != 0 || !link.isTagged() && bias != 0) {
                    continue;
                }

                link.getProfile().inheritedItems.addAll(link.getTagCopy());
                Iterator<ModuleNode> upstreamLinks = link.getUpstream().iterator();
                while (true) {
                    if (upstreamLinks.hasNext()) {
                        upstreamLinks.next().getProfile().inheritedItems.addAll(link.getTagCopy());
                        if (bias == 0) {
                            break;
                        }
                        continue;
                    }

                    if (bias == 0) {
                        break links;
                    }
                    break;
                }
            }
        }

        return inheritedItems;
    }

    public TreeNode5 pickSecurityTag() {
        int bias = getInverseFlag();
        Set<TreeNode5> activeTags = getInheritedItems();
        List<TreeNode5> tags = EntryLoader.getEntries();

        Iterator<TreeNode5> iterator = tags.iterator();
        boolean matched;
        while (true) {
            if (!iterator.hasNext()) {
                matched = tags.isEmpty();
                break;
            }

            TreeNode5 tag = iterator.next();
            matched = activeTags.contains(tag);
            if (bias != 0) {
                break;
            }
            if (matched) {
                return tag;
            }
        }

        if (matched) {
            return null;
        }

        return tags.get(tags.size() - 1);
    }

    public double getValue(CatalogKey indicator) {
        Quantity value = getValueFor(indicator);
        return value == null ? 0.0 : value.getDoubleValue();
    }

    private void initValues() {
        int bias = getGlobalFlag();
        if (Display.isPro()) {
            fillValuesFromTable();
            computedFlags.set(NameRegistry.getNoneEntry().getIndex());
            if (bias != 0) {
                return;
            }
        }

        fillValues();

        for (int i = 0; i < NameRegistry.count(); i++) {
            computedFlags.set(i, Quantity.isPositive(cachedValues[i]));

            if (bias == 0) {
                break;
            }
        }
    }

    public Quantity getValueFor(CatalogKey indicator) {
        if (cachedValues == null) {
            initValues();
        }

        try {
            return cachedValues[indicator.getIndex()];
        } catch (Exception e) {
            return Quantity.zero();
        }
    }

    private void fillValues() {
        int bias = getGlobalFlag();
        if (cachedValues == null) {
            cachedValues = new Quantity[NameRegistry.count()];
        }

        for (CatalogKey indicator : NameRegistry.getEntries()) {
            cachedValues[indicator.getIndex()] = computeValue(indicator);
            if (bias == 0) {
                break;
            }
        }
    }

    private Quantity computeValue(CatalogKey indicator) {
        List<ModuleNode> links = new ArrayList<>();
        int bias = getInverseFlag();
        Iterator<ModuleNode> iterator = context.getPages().getAllItems().iterator();
        boolean combine;
        while (true) {
            if (!iterator.hasNext()) {
                combine = context.isEditable();
                break;
            }

            ModuleNode link = iterator.next();
            combine = link.usesProfile(this);
            if (bias != 0) {
                break;
            }
            if (combine && !link.hasValue(indicator)) {
                links.add(link);
            }
        }

        if (combine) {
            Quantity result = Quantity.zero();
            for (ModuleNode link : links) {
                Slot slot = link.getValue(indicator);
                if (slot != null) {
                    result = Quantity.max(context, result, slot.pickMagnitude());
                }
                if (bias != 0) {
                    break;
                }
            }

            return result;
        }

        double sum = 0.0;
        int count = 0;

        Iterator<ModuleNode> linkIterator = links.iterator();
        while (true) {
            if (!linkIterator.hasNext()) {
                if (count == 0) {
                    return Quantity.zero();
                }
                break;
            }

            Slot slot = linkIterator.next().getValue(indicator);
            if (bias != 0) {
                break;
            }
            if (slot != null) {
                sum += slot.pickMagnitude().getDoubleValue();
                count++;
            }
        }

        return Quantity.fromDouble(context, sum);
    }

    public Quantity getValueAt(Adjustment range) {
        int bias = getGlobalFlag();
        initValues();

        if (range == Adjustment.LAST) {
            return cachedValues[cachedValues.length - 1];
        }

        List<Adjustment> steps = context.getStats().getItems();
        int threshold = range.getValue();
        Quantity result = Quantity.zero();

        for (int i = 0; i < context.getStats().size(); i++) {
            if (steps.get(i).getValue() > threshold) {
                return result;
            }

            result = cachedValues[i];
            if (bias == 0) {
                break;
            }
        }

        return result;
    }

    private void fillValuesFromTable() {
        int bias = getGlobalFlag();
        ValueList stats = context.getStats();

        if (cachedValues == null || cachedValues.length != stats.size()) {
            cachedValues = new Quantity[stats.size()];
        }

        for (int i = 0; i < cachedValues.length; i++) {
            cachedValues[i] = computeValueAt(stats.get(i));
            if (bias == 0) {
                break;
            }
        }
    }

    private Quantity computeValueAt(Adjustment range) {
        int bias = getInverseFlag();
        CatalogKey emptyIndicator = NameRegistry.getNoneEntry();
        List<ModuleNode> links = new ArrayList<>();

        Iterator<ModuleNode> iterator = context.getPages().getAllItems().iterator();
        boolean combine;
        while (true) {
            if (!iterator.hasNext()) {
                combine = context.isEditable();
                break;
            }

            ModuleNode link = iterator.next();
            combine = link.usesProfile(this);
            if (bias != 0) {
                break;
            }
            if (combine && !link.hasValue(emptyIndicator)) {
                links.add(link);
            }
        }

        if (combine) {
            Quantity result = Quantity.zero();
            for (ModuleNode link : links) {
                Slot slot = link.getValueAtPosition(range);
                if (Slot.isPositive(slot)) {
                    result = Quantity.max(context, result, slot.pickMagnitude());
                }
                if (bias != 0) {
                    break;
                }
            }

            return result;
        }

        double sum = 0.0;
        int count = 0;

        Iterator<ModuleNode> linkIterator = links.iterator();
        int positive;
        while (true) {
            if (!linkIterator.hasNext()) {
                positive = count;
                break;
            }

            Slot slot = linkIterator.next().getValueAtPosition(range);
            positive = Slot.isPositive(slot) ? 1 : 0;
            if (bias != 0) {
                break;
            }
            if (positive != 0) {
                sum += slot.pickMagnitude().getDoubleValue();
                count++;
            }
        }

        if (positive == 0) {
            return Quantity.zero();
        }

        return Quantity.fromDouble(context, sum);
    }

    public void writeTo(CompactXmlWriter writer, boolean primary) {
        writer.name(STRINGS[15]);
        writer.stringProperty("", getDisplayName(primary));
        writer.booleanProperty(STRINGS[0], this.isRoot());

        int bias = getGlobalFlag();
        NodeGroup parent = getParent();
        if (parent != null) {
            writer.stringProperty(STRINGS[20], parent.getDisplayName(primary));
        }

        ReportWriter7.writeFiles(writer, STRINGS[5], scope);

        if (securityLevel != null) {
            writer.name(STRINGS[13]);
            writer.nullProperty(securityLevel.getCode());
            writer.value(STRINGS[8]);
        }

        if (!primary) {
            writer.writeStringProperty(STRINGS[7], getDescription());
            writer.element(STRINGS[14], getComment());
        }

        properties.write(writer, primary);
        options.write(writer);

        AccessGroup trustedHolder = context.getPainter().obtainWildcard();
        for (AccessGroup holder : context.getPainter().getGroups()) {
            if (bias == 0) {
                return;
            }

            if (holder == trustedHolder && bias != 0) {
                continue;
            }

            if (holder.hasMember(this)) {
                writer.name(STRINGS[10]);
                writer.stringProperty(STRINGS[2], holder.describe(primary));
                writer.beginObject();
            }

            if (bias == 0) {
                break;
            }
        }

        writer.beginObject();
    }

    public FileSet getScope() {
        return scope;
    }

    public FileSet resolveScope() {
        if (scope != null) {
            return scope;
        }

        if (parent != null) {
            return parent.resolveScope();
        }

        return context.getOwnerOrDefault();
    }

    public void setScope(FileSet scope) {
        if (!isEditable()) {
            return;
        }

        this.scope = scope;
        if (scope != null) {
            LogConsole.logFormatted(LogLevel.INFO, STRINGS[9], getName(), scope.toString());
        }
    }

    public Collection<NodeGroup> getAllNodes() {
        Set<NodeGroup> nodes = new HashSet<>();
        collectNodes(nodes, this);
        return nodes;
    }

    private void collectNodes(Set<NodeGroup> output, NodeGroup root) {
        int bias = getGlobalFlag();
        output.add(root);

        for (NodeGroup child : root.getChildren()) {
            collectNodes(output, child);
            if (bias == 0) {
                break;
            }
        }
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel level) {
        if (this.securityLevel.equals(level)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        this.securityLevel = level;
    }

    public NodeValueIndex getDefaultViewSet() {
        if (defaultView == null) {
            defaultView = new NodeValueIndex(ResourceHub.getDefaultCatalog(), this);
        }

        return defaultView;
    }

    public AccessLevel getLevel() {
        int bias = getGlobalFlag();
        if (cachedLevel != null) {
            return cachedLevel;
        }

        if (Display.isPro()) {
            cachedLevel = AccessLevel.VOID;
            if (bias == 0) {
                computeLevel();
            }
        } else {
            computeLevel();
        }

        return cachedLevel;
    }

    private void computeLevel() {
        boolean allow = false;
        boolean review = false;
        boolean avoid = false;
        int bias = getInverseFlag();

        Iterator<TreeNode5> iterator = options.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                if (avoid) {
                    cachedLevel = AccessLevel.ALTA;
                    return;
                }
                break;
            }

            TreeNode5 option = iterator.next();
            allow |= option.getPrimaryName().equalsIgnoreCase(STRINGS[18]);
            review |= option.getPrimaryName().equalsIgnoreCase(STRINGS[17]);
            avoid |= option.getPrimaryName().equalsIgnoreCase(STRINGS[12]);

            if (bias != 0) {
                break;
            }
        }

        if (review) {
            cachedLevel = AccessLevel.MEDIA;
            return;
        }

        if (allow) {
            cachedLevel = AccessLevel.BASICA;
            return;
        }

        Quantity maxValue = context.getUndoManager();
        Iterator<ModuleNode> linkIterator = getParentLinks().iterator();
        links:
        while (true) {
            if (!linkIterator.hasNext()) {
                if (maxValue.getRank() > 5) {
                    cachedLevel = AccessLevel.ALTA;
                    if (bias == 0) {
                        return;
                    }
                }
                break;
            }

            ModuleNode link = linkIterator.next();
            if (bias != 0) {
                break;
            }

            for (CatalogKey indicator : NameRegistry.getEntries()) {
                Quantity value = link.getQuantity(indicator);
                maxValue = Quantity.max(context, maxValue, value);

                if (bias != 0) {
                    continue links;
                }
            }
        }

        if (maxValue.getRank() > 2) {
            cachedLevel = AccessLevel.MEDIA;
            if (bias == 0) {
                return;
            }
        }

        if (maxValue.getRank() > 0) {
            cachedLevel = AccessLevel.BASICA;
            if (bias == 0) {
                return;
            }
        }

        cachedLevel = AccessLevel.VOID;
    }

    public void setProperties(Set<Tag> tags) {
        if (tags == null) {
            return;
        }

        if (properties.getItems().equals(tags)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        properties.clear();
        properties.addAll(tags);
    }

    public ItemSet getPropertyBag() {
        return properties;
    }

    public void setOptions(NodeTree2 options) {
        if (options == null) {
            return;
        }

        if (this.options.equals(options)) {
            return;
        }

        if (!isEditable()) {
            return;
        }

        this.options.clear();
        this.options.copyFrom(options);
    }

    public NodeTree2 getOptions() {
        return options;
    }

    public Collection<ModuleNode> getParentLinks() {
        int bias = getInverseFlag();
        if (parentLinks.isEmpty()) {
            for (ModuleNode link : context.getPages().getAllItems()) {
                if (!link.isEnabled() && bias == 0) {
                    continue;
                }

                if (link.getProfile() == this) {
                    parentLinks.add(link);
                }
                if (bias != 0) {
                    break;
                }
            }
        }

        return parentLinks;
    }

    public CellValue getEffectiveClass() {
        Collection<ModuleNode> links = getParentLinks();
        if (links.isEmpty()) {
            return CellValue.NA;
        }

        return getLevel().toCellValue();
    }

    public Workspace getOwner() {
        return context;
    }

    public boolean isEditable() {
        return Workspace.isActive(context);
    }

    public boolean intersectsInherited(Set<TreeNode5> quickIndex) {
        int bias = getInverseFlag();
        for (TreeNode5 tag : getInheritedItems()) {
            if (quickIndex.contains(tag)) {
                return true;
            }
            if (bias != 0) {
                break;
            }
        }

        return false;
    }

    public boolean intersectsOwn(Set<TreeNode5> quickIndex) {
        int bias = getInverseFlag();
        for (TreeNode5 tag : getOwnItems()) {
            if (quickIndex.contains(tag)) {
                return true;
            }
            if (bias != 0) {
                break;
            }
        }

        return false;
    }

    public boolean isAccessibleMethod(TreeItem2 method) {
        if (method.isExcluded()) {
            return false;
        }

        if (method instanceof ClauseWrapper) {
            method = ((ClauseWrapper) method).getTarget();
            if (method == null) {
                return false;
            }
        }

        Assignment function = getDefaultFunction();
        Decision decision = function.evaluateMethod(method);
        return decision != Decision.NO;
    }

    public boolean isAccessibleField(Node field) {
        if (field == null) {
            return true;
        }

        if (field.isVisible()) {
            return false;
        }

        if (field instanceof AliasNode) {
            field = ((AliasNode) field).getWrapped();
        }

        Assignment function = getDefaultFunction();
        Decision decision = function.evaluateField(field);
        return decision != Decision.NO;
    }

    public boolean hasNoOwnItems() {
        return getOwnItems().isEmpty();
    }

    public void freeze() {
        int bias = getInverseFlag();
        frozen = true;
        for (NodeGroup child : getChildren()) {
            child.freeze();
            if (bias != 0) {
                break;
            }
        }
    }

    public void unfreeze() {
        frozen = false;
        int bias = getInverseFlag();
        for (NodeGroup child : getChildren()) {
            child.unfreeze();
            if (bias != 0) {
                break;
            }
        }
    }

    public boolean isFrozen() {
        return frozen;
    }

    public int getCheckResult(TreeNode2 node, Record reference) {
        if (hasNoOwnItems()) {
            return 0;
        }

        if (context.getPreferencesEditor().size() == 0) {
            return 0;
        }

        TreeItem2 method = node.getBranch();
        if (method != null) {
            return checkMethod(method, reference);
        }

        ConfigNode field = node.getBody();
        if (field != null) {
            return checkField(field, reference);
        }

        return 0;
    }

    int checkMethod(TreeItem2 method, Record reference) {
        if (method.getReferences().length == 0) {
            return 0;
        }

        boolean eligible = context.getHistory().isEligible(this, reference, (TreeNode2) method);
        return eligible ? 1 : 2;
    }

    private int checkField(ConfigNode field, Record reference) {
        if (field.getAncestors().length == 0) {
            return 0;
        }

        boolean eligible = context.getHistory().isEligible(this, reference, (TreeNode2) field);
        return eligible ? 1 : 2;
    }

    public Rating getDefaultViewFor(TreeItem2 method) {
        return getDefaultViewSet().get(method);
    }

    public Rating getFieldViewValue(Node field) {
        ReportBuilder4 resolved = getResolved(field.getStore());
        return resolved.getValue(field);
    }

    public ReportBuilder4 getResolved(Catalog registry) {
        int bias = getGlobalFlag();
        resolve:
        {
            if (Display.isPro()) {
                CandidateSolver context = this.context.getPrinter();
                if (lastContext == null || lastContext != context) {
                    lastContext = context;
                    resolvedCache.clear();
                }

                if (bias != 0) {
                    break resolve;
                }
            }

            CandidateSolver renderer = context.getRenderer();
            if (lastRegistry == null || lastRegistry != renderer) {
                lastRegistry = renderer;
                resolvedCache.clear();
            }
        }

        ReportBuilder4 resolved = resolvedCache.get(registry);
        if (resolved == null) {
            resolved = new ReportBuilder4(registry, this);
            resolvedCache.put(registry, resolved);
        }

        return resolved;
    }

    public Assignment resolveFunction(Assignment function) {
        if (function != null) {
            return function;
        }

        return context.getTabs().getSelected().styleFor(this);
    }

    public Assignment getDefaultFunction() {
        return context.getTabs().getSelected().styleFor(this);
    }

    public void clearAll() {
        parentLinks.clear();
        ownItems.clear();
        inheritedItems.clear();
        cachedLevel = null;

        context.reload();

        computedFlags.clear();
        cachedValues = null;
        clearResolvedCache();
    }

    public boolean isRoot() {
        return false;
    }

    public static boolean isRootOf(NodeGroup source) {
        return source.isRoot();
    }

    public static boolean hasSpecialPrefix(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        return value.startsWith(STRINGS[1]);
    }

    public ModuleNode getPrimaryLink() {
        return primaryLink;
    }

    public ModuleNode getSelfLink() {
        return primaryLink;
    }

    public ModuleNode getSecondaryLink() {
        return secondaryLink;
    }

    public Collection<FlaggedViewportNode> getMethodViews() {
        return methodViews.values();
    }

    public Collection<FlaggedSourceNode> getFieldViews() {
        return fieldViews.values();
    }

    /** Answers a module's request; a request carries nothing the profile must act on. */
    public RequestResult process(Request request) {
        return new RequestResult();
    }

    /** Answers a module's hint; a hint carries nothing the profile must act on. */
    public HintResult apply(Hint hint) {
        return new HintResult();
    }

    /** The standard that ratings in the given catalogue follow: NIST where its workspace enforces NIST and not PILAR, else PILAR. */
    public static ComplianceStandard forStore(Catalog store) {
        Workspace owner = store == null ? null : store.getOwner();
        ConfigStore config = owner == null ? ConfigStore.getInstance() : owner.getTreeHolder();
        if (config.isEnforced(ComplianceStandard.NIST) && !config.isEnforced(ComplianceStandard.PILAR)) {
            return ComplianceStandard.NIST;
        }

        return ComplianceStandard.PILAR;
    }

    public static void setGlobalFlag(int value) {
        globalFlag = value;
    }

    public static int getGlobalFlag() {
        return globalFlag;
    }

    public static int getInverseFlag() {
        if (getGlobalFlag() == 0) {
            return 64;
        }

        return 0;
    }

}
