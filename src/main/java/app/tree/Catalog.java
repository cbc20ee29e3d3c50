/*
 * Keeps a registry of named catalogs, each holding a tree of Node items built from a parsed
 * definition document (Node2), and answers lookups, filtering, scoring and removal over that tree.
 * Loading runs through loadFromFile into parseDefinition. parseDefinition resolves the name, then
 * gets or creates the registered instance and fills it in a fixed order: version check, flags,
 * base catalog, shared state and default value, entries through createEntry and its builders,
 * links, property labels, then the finishing passes. The items list holds top-level nodes only,
 * while itemsByName indexes nodes by name at every depth. flatItems and parentMap are caches built
 * on first use. Equality, hashing and ordering depend on the name alone, so the registry set holds
 * at most one catalog per name.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;

public class Catalog implements Comparable<Catalog> {
    /**
     * Registry filled only by getOrCreate and scanned by findByAlias and findPreferredName; since
     * equals and hashCode use the name, it keeps one catalog per name.
     */
    private static final Set<Catalog> instances;
    /**
     * Names that getOrCreate refuses to create; the static block creates it empty and nothing in
     * this class adds to it.
     */
    private static final Set<String> ignoredNames;
    /**
     * Null for catalogs made through the protected constructor (see isOrphan); isAttached
     * dereferences it without a null check.
     */
    private final Workspace owner;
    private final String name;
    private String description;
    private String label;
    /**
     * Catalog whose items createReference resolves against and whose default value parseDefinition
     * inherits; the copy constructor points it at the source catalog or at the source's own base.
     */
    private Catalog baseCatalog;
    /**
     * Receives the first settings element of the definition in applyDefinition.
     */
    private final SettingsBlock settingsBlock;
    /**
     * Parsed from the definition for a root catalog, or copied from the base catalog when one is
     * declared.
     */
    private Debug defaultValue;
    /**
     * Every node registered by name at any depth. Entries get here through getOrAddItem and
     * putItem, not through attachItem, so it and items are kept separately.
     */
    private final Map<String, Node> itemsByName;
    /**
     * Top-level nodes only; nested nodes hang off their parents' children lists.
     */
    private final List<Node> items;
    /**
     * Pre-order cache for getFlatItems; null means stale. clearItems, attachItem and resetCache
     * set it back to null.
     */
    private List<Node> flatItems;
    private Icon icon;
    private CookieList schema;
    private String uuid;
    /**
     * Created lazily by getAliasMap; the copy constructor shares the source's map by reference.
     */
    private Map<String, List<Node>> aliasMap;
    private Rules rules;
    private TagStore settings;
    private NamedEntryList storage;
    /**
     * Canonical registry aliases set by parseFlags; hasFlags reports whether any were set.
     */
    private Set<String> flags;
    /**
     * LinkNodes grouped by the name of the node they target, filled by registerLink.
     */
    private final Map<String, List<LinkNode>> pendingLinks;
    /**
     * Empty until the first getAliases call fills it; after that it is returned as is and never
     * refreshed.
     */
    private Set<String> aliases;
    private final SharedState sharedState;
    /**
     * Ordered, duplicate-free set of rules gathered from group elements in parseGroupItems and
     * from each item's style hosts in finishItems.
     */
    private final SortedSet<Rule2> sortedRefs;
    /**
     * Top-level extra entries added by parseTreeItem; nested entries live in their parents'
     * children lists.
     */
    private List<TreeItem3> extras;
    private CatalogMetadata metadata;
    /**
     * Built once by buildParentMap on the first getLinkedProperties call. clearItems and
     * attachItem do not reset it.
     */
    private Map<ConfigNode, NodeBucket> parentMap;
    /**
     * Table of tag names, attribute names and message formats, read by index throughout the class
     * and filled in the static block.
     */
    private static final String[] strings;

    /**
     * Linear scan of the registry. Each candidate's getAliases call builds its alias set on first
     * use. A null or empty name returns null without scanning. Matching is exact set membership,
     * so for a catalog named "Foo" both "Foo" and "foo" match.
     */
    public static Catalog findByAlias(final String name) {
        final String flag = Node.getCurrentPath();
        if (name != null && !name.isEmpty()) {
            for (final Catalog catalog : Catalog.instances) {
                if (catalog.getAliases().contains(name)) {
                    return catalog;
                }
                if (flag != null) {
                    break;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns an existing catalog when the name matches any alias. Otherwise it creates and
     * registers a new owner-less catalog. A null or empty name, or an ignored one, yields null and
     * leaves the registry unchanged.
     */
    public static Catalog getOrCreate(final String s) {
        if (s != null && !s.isEmpty()) {
            final Catalog byAlias = findByAlias(s);
            if (byAlias != null) {
                return byAlias;
            }
            // Checked only after the alias lookup, so an ignored name can still return a catalog
            // that is already registered under it.
            if (Catalog.ignoredNames.contains(s)) {
                return null;
            }
            // The protected constructor leaves owner null, so every catalog in the registry
            // reports isOrphan() true.
            final Catalog catalog = new Catalog(s);
            Catalog.instances.add(catalog);
            return catalog;
        }
        else {
            return null;
        }
    }

    /**
     * Owner-less constructor used by getOrCreate. description stays null, so toString uses the
     * name-only format, and the schema is built without an owner.
     */
    protected Catalog(final String name) {
        this.settingsBlock = new SettingsBlock();
        this.itemsByName = new HashMap<String, Node>();
        this.items = new ArrayList<Node>();
        this.rules = new Rules();
        this.settings = new TagStore();
        this.flags = new HashSet<String>();
        this.pendingLinks = new HashMap<String, List<LinkNode>>();
        this.aliases = new HashSet<String>();
        this.sharedState = new SharedState(this);
        this.sortedRefs = new TreeSet<Rule2>();
        this.extras = new ArrayList<TreeItem3>();
        this.metadata = new CatalogMetadata();
        this.owner = null;
        this.name = name;
        this.schema = new CookieList(null);
        this.storage = new NamedEntryList(name);
    }

    /**
     * Catalog tied to a workspace and starting with no items; description is set to a non-null
     * value so toString takes the name-and-description format.
     */
    public Catalog(final Workspace owner, final String name) {
        this.settingsBlock = new SettingsBlock();
        this.itemsByName = new HashMap<String, Node>();
        this.items = new ArrayList<Node>();
        this.rules = new Rules();
        this.settings = new TagStore();
        this.flags = new HashSet<String>();
        this.pendingLinks = new HashMap<String, List<LinkNode>>();
        this.aliases = new HashSet<String>();
        this.sharedState = new SharedState(this);
        this.sortedRefs = new TreeSet<Rule2>();
        this.extras = new ArrayList<TreeItem3>();
        this.metadata = new CatalogMetadata();
        this.owner = owner;
        this.name = name;
        this.description = "";
        this.schema = new CookieList(owner);
        this.storage = new NamedEntryList(name);
    }

    /**
     * Rebinds an existing catalog to another workspace. Several collections are assigned from the
     * source by reference rather than rebuilt, and itemsByName starts empty. Items with a
     * ConfigNode body are wrapped in a new ConfigNode bound to the new owner and this catalog,
     * while other items are reused as they are.
     */
    public Catalog(final Workspace owner, final Catalog catalog) {
        final String flag = Node.getCurrentPath();
        this.settingsBlock = new SettingsBlock();
        this.itemsByName = new HashMap<String, Node>();
        this.items = new ArrayList<Node>();
        this.rules = new Rules();
        this.settings = new TagStore();
        this.flags = new HashSet<String>();
        this.pendingLinks = new HashMap<String, List<LinkNode>>();
        this.aliases = new HashSet<String>();
        this.sharedState = new SharedState(this);
        this.sortedRefs = new TreeSet<Rule2>();
        this.extras = new ArrayList<TreeItem3>();
        this.metadata = new CatalogMetadata();
        this.owner = owner;
        this.name = catalog.name;
        this.description = catalog.description;
        this.label = catalog.label;
        // Takes the source's base when it has one, so a copy of a copy still points at the first
        // catalog rather than at an intermediate copy.
        this.baseCatalog = catalog.baseCatalog;
        if (this.baseCatalog == null) {
            this.baseCatalog = catalog;
        }
        // Must run after sharedState is constructed above; it pulls the source's shared state into
        // this catalog's own instance instead of sharing it.
        this.getSharedState().copyFrom(catalog.getSharedState());
        this.defaultValue = catalog.defaultValue;
        this.icon = catalog.icon;
        this.uuid = catalog.uuid;
        // From here rules, settings, flags, aliases, extras, metadata and aliasMap are the
        // source's own objects, so changes made through either catalog show in both.
        this.aliasMap = catalog.aliasMap;
        this.rules = catalog.rules;
        this.settings = catalog.settings;
        this.flags = catalog.flags;
        this.aliases = catalog.aliases;
        this.extras = catalog.extras;
        this.metadata = catalog.getMetadata();
        // Rebuilds only the top-level list; nested children come along inside each wrapped
        // ConfigNode.
        for (final Node node : catalog.items) {
            final ConfigNode document = node.getBody();
            if (flag != null) {
                return;
            }
            if (document == null) {
                this.items.add(node);
            }
            else {
                this.items.add(new ConfigNode(owner, this, document));
            }
            if (flag != null) {
                break;
            }
        }
        // Schema and storage are always fresh for the new owner, unlike the shared collections
        // above.
        this.schema = new CookieList(owner);
        this.storage = new NamedEntryList(this.name);
    }

    /**
     * Lazily creates the map so callers never receive null.
     */
    public Map<String, List<Node>> getAliasMap() {
        if (this.aliasMap == null) {
            this.aliasMap = new HashMap<String, List<Node>>();
        }
        return this.aliasMap;
    }

    /**
     * Replaces this catalog's content with the definition. It sets the icon and description,
     * clears every item, loads settings, then turns each child element into a top-level entry.
     */
    private void applyDefinition(final String description, final Node2 definition) {
        final String flag = Node.getCurrentPath();
        this.setIconPath(definition.getAttr(Catalog.strings[9]));
        this.description = description;
        // Clearing first makes a repeated load of the same catalog replace its items instead of
        // appending to them.
        this.clearItems();
        this.settingsBlock.addAllFrom(definition.findFirstByTag(Catalog.strings[5]));
        // A null parent makes createEntry build top-level nodes; elements it does not recognise,
        // or that fail, come back null and are skipped.
        for (final Node2 child : definition.getElements()) {
            final Node entry = this.createEntry(null, child);
            if (entry != null) {
                this.items.add(entry);
            }
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Null or empty paths leave the current icon untouched.
     */
    private void setIconPath(final String s) {
        if (s == null) {
            return;
        }
        if (s.isEmpty()) {
            return;
        }
        // Any load failure is swallowed, so a bad path keeps whatever icon was set before.
        try {
            this.icon = TextUtil.loadIcon(s);
        }
        catch (Exception ex) {}
    }

    /**
     * Clears both item structures together and drops the flat cache so getFlatItems rebuilds it.
     */
    private void clearItems() {
        this.itemsByName.clear();
        this.items.clear();
        this.flatItems = null;
    }

    /**
     * Picks the format by whether a description exists; owner-less catalogs that were never loaded
     * have a null description.
     */
    @Override
    public String toString() {
        if (this.description == null) {
            return String.format(Catalog.strings[15], this.getName());
        }
        return String.format(Catalog.strings[27], this.getName(), this.description);
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Built once on first call. It holds the name, its lowercase form and its normalized form,
     * plus every CatalogIndex alias that resolves to this name ignoring case, each in the same
     * three forms. The set removes repeats, and later changes to the index are not picked up.
     */
    public Collection<String> getAliases() {
        final String flag = Node.getCurrentPath();
        if (this.aliases.isEmpty()) {
            this.aliases.add(this.name);
            this.aliases.add(this.name.toLowerCase());
            this.aliases.add(TextUtil.normalize(this.name));
            // Scans every alias the index knows and keeps those whose resolved name matches this
            // catalog's name ignoring case.
            for (final String s : CatalogIndex.getAliases()) {
                if (CatalogIndex.resolve(s).equalsIgnoreCase(this.name)) {
                    this.aliases.add(s);
                    this.aliases.add(s.toLowerCase());
                    this.aliases.add(TextUtil.normalize(s));
                }
                if (flag != null) {
                    break;
                }
            }
        }
        return this.aliases;
    }

    /**
     * Registers a node by name only; callers attach it to the tree separately through attachItem.
     */
    public void putItem(final String s, final Node node) {
        this.itemsByName.put(s, node);
    }

    /**
     * Unregisters by name only and leaves the tree structure alone; removeItemTree pairs it with
     * the detaching step.
     */
    protected void removeItem(final String s) {
        if (s == null) {
            return;
        }
        this.itemsByName.remove(s);
    }

    /**
     * Null-safe lookup that returns null when the name is missing.
     */
    public Node getItem(final String s) {
        if (s == null) {
            return null;
        }
        return this.itemsByName.get(s);
    }

    /**
     * Returns the registered node or creates a Control ConfigNode under that name. The new node is
     * only indexed, not attached, so the caller must place it in the tree.
     */
    public Node getOrAddItem(final String s) {
        final Node node = this.itemsByName.get(s);
        if (node != null) {
            return node;
        }
        final ConfigNode document3 = new ConfigNode(this, s, NodeKind.Control);
        this.itemsByName.put(s, document3);
        return document3;
    }

    /**
     * Also retypes an existing node, so a name defined twice takes the kind of the last
     * definition.
     */
    public Node getOrAddItemWithMode(final String s, final NodeKind kind) {
        final Node orAddItem = this.getOrAddItem(s);
        if (orAddItem != null) {
            orAddItem.setSpec(kind);
        }
        return orAddItem;
    }

    /**
     * Reads the file through KeyFile with the given graphics configuration and parses it. Every
     * failure is reported in a dialog titled with the file name and gives null, so callers only
     * need a null check.
     */
    public static Catalog loadFromFile(final File file, final GraphicsConfiguration graphicsConfiguration) {
        final String name = file.getName();
        try {
            // The file name serves both as the document name for the loader and as the title of
            // any error dialog.
            final Catalog definition = parseDefinition(DocumentLoader.loadStream(name, new KeyFile(file).openInput(graphicsConfiguration)), file);
            if (definition == null) {
                return null;
            }
            return definition;
        }
        catch (IOException ex) {
            DialogReporter.reportError(graphicsConfiguration, name, ex);
            return null;
        }
        catch (BaseKey ee) {
            DialogReporter.reportError(graphicsConfiguration, name, ee);
            return null;
        }
        catch (LocalizedException aoy) {
            DialogReporter.reportError(graphicsConfiguration, name, aoy.getDetail());
            return null;
        }
        catch (Exception cause) {
            DialogReporter.reportError(graphicsConfiguration, name, (Throwable)cause);
            return null;
        }
    }

    /**
     * Applies label overrides from the application properties. Each key is split into segments;
     * keys whose first segment is one of this catalog's aliases are passed on to applyProperty.
     * Any exception is logged and stops the remaining keys.
     */
    private void loadProperties() {
        final String flag = Node.getCurrentPath();
        try {
            final Properties properties = TextUtil.loadProperties();
            for (final String key : properties.stringPropertyNames()) {
                final String[] split = key.split(Catalog.strings[40]);
                if (flag != null) {
                    return;
                }
                // Guards against a key made up only of separators, which splits to an empty array.
                if (split.length == 0 && flag == null) {
                    continue;
                }
                // First segment selects the catalog; the rest, if any, address a node inside it.
                if (this.getAliases().contains(split[0])) {
                    this.applyProperty(split, properties.getProperty(key));
                }
                if (flag != null) {
                    return;
                }
            }
        }
        catch (Exception e) {
            DebugLog.logThrowable(e);
        }
    }

    /**
     * A key with a single segment sets the catalog's own label. For a longer key the remaining
     * segments are walked from the top-level items, and the matched ConfigNode receives the label.
     * For example, segments [cat, group, field] set the label of item field under item group; a
     * path that matches nothing is ignored.
     */
    private void applyProperty(final String[] array, final String label) {
        final String flag = Node.getCurrentPath();
        if (array.length != 1) {
            final ConfigNode child = this.findChildByPath(array, 1, this.getItems());
            if (child != null) {
                child.setLabel(label);
            }
            if (flag == null) {
                return;
            }
        }
        // Reached only for a one-segment key.
        this.label = label;
    }

    /**
     * Resolves array[n..] against list one level per segment, comparing keys ignoring case. Only
     * the first match at each level is followed, and running past the end of the array gives null.
     */
    private ConfigNode findChildByPath(final String[] array, final int n, final List<Node> list) {
        final String flag = Node.getCurrentPath();
        if (array.length <= n) {
            return null;
        }
        final String s = array[n];
        for (final Node node : list) {
            // Nodes without a ConfigNode body can neither hold a label nor lead deeper, so they
            // are passed over.
            if (node.getBody() == null && flag == null) {
                continue;
            }
            if (node.getKey().equalsIgnoreCase(s)) {
                if (array.length - 1 == n) {
                    return node.getBody();
                }
                // Descends only into the first matching node; a sibling with the same key further
                // on is never tried.
                return this.findChildByPath(array, n + 1, node.getChildren());
            }
            if (flag != null) {
                break;
            }
        }
        return null;
    }

    /**
     * Main load path. Returns null when the document has no definition element, no name, a
     * disabled feature, a bad version, or a base that cannot be created; any exception is logged
     * and rethrown as ArchiveException. The instance comes from getOrCreate, so loading a name
     * twice refills the same registered catalog.
     */
    public static Catalog parseDefinition(final Node2 root, final File file) throws ArchiveException {
        final String flag = Node.getCurrentPath();
        try {
            final Node2 definition = root.findFirstByTag(Catalog.strings[75]);
            if (definition == null) {
                return null;
            }
            // Name comes from the first attribute, falling back to a second attribute; the second
            // call supplies a default value.
            String name = definition.putAttr(Catalog.strings[38], null);
            if (name == null) {
                name = definition.putAttr("", Catalog.strings[3]);
            }
            if (name == null) {
                return null;
            }
            // Maps an alias to its canonical name when the index knows one; otherwise the name is
            // kept as written.
            final String resolved = CatalogIndex.resolve(name);
            if (resolved != null) {
                name = resolved;
            }
            // A duplicate only logs at INFO level; loading continues, and getOrCreate below hands
            // back the already registered catalog.
            if (findByAlias(name) != null) {
                LogConsole.logFormatted(LogLevel.INFO, Catalog.strings[48], name, file.getAbsolutePath());
            }
            // A definition tied to a feature flag is skipped entirely when that feature is off.
            final String feature = definition.getAttr(Catalog.strings[7]);
            if (feature != null && !FeatureFlags.isEnabled(feature)) {
                return null;
            }
            // Registers the catalog before the version check, so a definition rejected below still
            // leaves an entry in the registry.
            final Catalog catalog = getOrCreate(name);
            if (catalog == null) {
                return null;
            }
            // Extras are parsed at this point, before the version check below.
            catalog.parseExtras(definition.findFirstByTag(Catalog.strings[66]));
            String description;
            final Iterator<Node2> textIterator = root.getElementsByTag(Catalog.strings[58]).iterator();
            while (true) {
                if (textIterator.hasNext()) {
                    description = textIterator.next().getText();
                    if (flag != null) {
                        break;
                    }
                    continue;
                }
                description = definition.getText();
                break;
            }
            // The version attribute must equal the running version exactly; a missing or different
            // value reports a fault with the name and version and returns null.
            final String version = definition.putAttr(Catalog.strings[41], null);
            if (version == null || !version.equals(Versions.getVersion())) {
                DialogReporter.reportFault(TextUtil.localize(Catalog.strings[49]), name + Catalog.strings[46] + version);
                return null;
            }
            // Replaces any flags from an earlier load of the same catalog.
            catalog.flags = parseFlags(definition);
            // getOrCreate can create an empty placeholder for a base that has not been loaded yet;
            // it gives null only for an empty or ignored name, which aborts the load.
            if (definition.hasAttr(Catalog.strings[2])) {
                final String baseName = definition.getAttr(Catalog.strings[2]);
                catalog.baseCatalog = getOrCreate(baseName);
                if (catalog.baseCatalog == null) {
                    DialogReporter.reportFault(TextUtil.localize(Catalog.strings[35]), baseName);
                    return null;
                }
            }
            // Every matching element is loaded into the shared state in document order.
            final Iterator<Node2> settingsIterator = definition.getElementsByTag("").iterator();
            while (true) {
                if (settingsIterator.hasNext()) {
                    catalog.getSharedState().load(settingsIterator.next());
                    if (flag == null) {
                        continue;
                    }
                }
                else if (catalog.baseCatalog == null) {
                    catalog.defaultValue = Debug.parse(definition.findFirstByTag(Catalog.strings[64]));
                    break;
                }
                // a derived catalog shares the default value of its base
                catalog.defaultValue = catalog.baseCatalog.defaultValue;
                break;
            }
            // The order matters: entries must exist before loadProperties can walk them to set
            // labels, and finishLoad runs before registration and before finishItems initializes
            // the items.
            parseAliasList(name, root.findFirstByTag(Catalog.strings[74]));
            catalog.applyDefinition(description, definition);
            parseItemLinks(name, root.findFirstByTag(Catalog.strings[45]));
            // Needs the items built by applyDefinition, since applyProperty walks getItems.
            catalog.loadProperties();
            catalog.getMetadata().load(root);
            catalog.getSchema().load(root);
            // Registration with CatalogIndex happens before finishItems and the handle attachment,
            // so both run against a catalog the index already knows.
            catalog.finishLoad();
            CatalogIndex.register(catalog);
            catalog.finishItems();
            CatalogIndex.attach(catalog, new CatalogHandle(catalog));
            return catalog;
        }
        catch (Exception e) {
            // The original exception is only logged; the thrown ArchiveException carries a fixed
            // message.
            DebugLog.logThrowable(e);
            throw new ArchiveException(Catalog.strings[53]);
        }
    }

    /**
     * Produces canonical flag names. When the first attribute is present, a true boolean attribute
     * selects every registry entry and a false one selects none. Otherwise a list attribute is
     * split, and each name is looked up; unknown names are dropped. Each flag is stored as the
     * entry's first alias, so spelling variants collapse into one value.
     */
    private static Set<String> parseFlags(final Node2 node2) {
        final String flag = Node.getCurrentPath();
        final Set<String> set = new HashSet<String>();
        // Presence of this attribute switches to the all-or-nothing mode and the list attribute
        // below is not read.
        if (node2.hasAttr(Catalog.strings[33])) {
            if (node2.getBooleanAttr(Catalog.strings[25], false)) {
                for (final CatalogKey axis : NameRegistry.getEntries()) {
                    if (flag != null) {
                        return set;
                    }
                    set.add(axis.getFirstAlias());
                }
            }
            return set;
        }
        // No list attribute yields an empty set, so hasFlags reports false.
        final String list = node2.getAttr(Catalog.strings[70]);
        if (list == null) {
            return set;
        }
        for (final String s : Splitter.split(list)) {
            final CatalogKey axis = NameRegistry.find(s);
            if (axis != null) {
                set.add(axis.getFirstAlias());
            }
            if (flag != null) {
                break;
            }
        }
        return set;
    }

    public SharedState getSharedState() {
        return this.sharedState;
    }

    /**
     * Defines one ObjectRef per child element. The scope defaults to the catalog name and can be
     * overridden by an attribute; a missing section is a no-op.
     */
    private static void parseAliasList(final String s, final Node2 node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        String scope = s;
        if (node2.hasAttr(Catalog.strings[2])) {
            scope = node2.getAttr(Catalog.strings[2]);
        }
        for (final Node2 child : node2.getElementsByTag(Catalog.strings[42])) {
            ObjectRef.define(scope, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Places existing tree items under parents given in the links section. Each child names a
     * target that is looked up within the scope first, then globally. Unknown names are logged and
     * skipped. ObjectRefs are linked directly; other items are first converted by toField.
     * Exceptions are logged per child, so one bad link does not stop the rest.
     */
    private static void parseItemLinks(final String s, final Node2 node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        String scope = s;
        if (node2.hasAttr(Catalog.strings[60])) {
            scope = node2.getAttr(Catalog.strings[2]);
        }
        // All lookups and placements go through the shared default tree from ResourceHub.
        final NodeTree tree = ResourceHub.getDefaultCatalog();
        for (final Node2 child : node2.getElementsByTag(Catalog.strings[24])) {
            try {
                final String tagName = child.getAttr(Catalog.strings[44]);
                if (tagName == null && flag == null) {
                    continue;
                }
                // Scoped lookup takes precedence so that a name defined under this scope hides a
                // global one.
                TreeItem2 item = tree.findGroupedEntry(scope, tagName);
                if (item == null) {
                    item = tree.findNode(tagName);
                }
                if (item == null) {
                    LogConsole.verifyTag(tagName);
                    if (flag == null) {
                        continue;
                    }
                }
                // Items that are already ObjectRefs are linked as they are; everything else goes
                // through toField.
                if (item instanceof ObjectRef) {
                    linkItem(scope, child, item);
                    if (flag == null) {
                        continue;
                    }
                }
                linkItem(scope, child, toField(item));
            }
            catch (Exception e) {
                DebugLog.logThrowable(e);
            }
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Converts a ConfigNode into an ObjectRef carrying its project name, key and tooltip.
     * FieldNodes, LinkNodes and other non-ConfigNodes are logged and give null. An expandable node
     * becomes a parent ref with one child ref per convertible child. A leaf node instead gets a
     * FieldNode pointing at its new ref, attached in its own catalog.
     */
    private static ObjectRef toField(final TreeNode2 element) {
        final String flag = Node.getCurrentPath();
        if (element instanceof FieldNode) {
            DebugLog.logPair(Catalog.strings[62], element);
            return null;
        }
        if (element instanceof LinkNode) {
            DebugLog.logPair(Catalog.strings[17], element);
            return null;
        }
        // Only ConfigNodes carry the project name and key the ref is built from.
        if (!(element instanceof ConfigNode)) {
            DebugLog.logPair(Catalog.strings[36], element);
            return null;
        }
        final ConfigNode document3 = (ConfigNode)element;
        final ObjectRef field = ObjectRef.create(document3.getProjectName(), document3.getKey());
        field.setDescription(document3.getTooltip());
        // Children that cannot be converted (null) are left out, so the ref tree can be smaller
        // than the node tree.
        if (document3.isExpandable()) {
            for (final Node child : document3.getChildren()) {
                final ObjectRef childField = toField(child);
                if (flag != null) {
                    return childField;
                }
                if (childField != null) {
                    field.addChild(childField);
                }
                if (flag != null) {
                    break;
                }
            }
            if (flag == null) {
                return field;
            }
        }
        // The leaf case attaches the FieldNode in the node's own catalog, which may differ from
        // the catalog being loaded.
        final Catalog catalog = document3.getStore();
        catalog.attachItem(document3, new FieldNode(catalog, null, field));
        return field;
    }

    /**
     * Inserts an ObjectRef into the default tree under a named parent. The parent name comes from
     * one attribute or a fallback, and is looked up within the scope, then globally. An unknown
     * parent is logged and nothing changes. A non-ObjectRef item is logged as a mismatch.
     */
    private static void linkItem(final String s, final Node2 node2, final TreeItem2 treeItem2) {
        final NodeTree tree = ResourceHub.getDefaultCatalog();
        String parentName = node2.getAttr(Catalog.strings[73]);
        if (parentName == null) {
            parentName = node2.getAttr(Catalog.strings[6]);
        }
        // Optional sibling names that steer where the field goes among the parent's children.
        final String before = node2.getAttr(Catalog.strings[26]);
        final String after = node2.getAttr(Catalog.strings[13]);
        TreeItem2 parent = null;
        if (parentName != null) {
            parent = tree.findGroupedEntry(s, parentName);
            if (parent == null) {
                parent = tree.findNode(parentName);
            }
            if (parent == null) {
                LogConsole.verifyTag(parentName);
                return;
            }
        }
        TreeItem2 field = null;
        // Only ObjectRefs can be placed; any other item type is rejected.
        if (treeItem2 instanceof ObjectRef) {
            field = treeItem2;
        }
        if (field == null) {
            LogConsole.logMismatch(s, treeItem2.getName());
            return;
        }
        // A parent is required: when neither parent attribute is present this throws
        // NullPointerException, which parseItemLinks catches and logs.
        Objects.requireNonNull(parent);
        final List<TreeItem2> siblings = parent.getChildren();
        // The field goes to tree.attachNode with the first sibling named by the before attribute,
        // failing that the after attribute; with neither match it is inserted as the first child.
        if (attachToChild(field, before, siblings)) {
            return;
        }
        if (attachToChild(field, after, siblings)) {
            return;
        }
        parent.insertChild(0, field);
    }

    /**
     * Scans siblings for the first whose name equals s and hands the pair to the tree's
     * attachNode. A null s matches no name and returns false, so a missing attribute falls through
     * to the next choice.
     */
    private static boolean attachToChild(final TreeItem2 treeItem2, final String s, final List<TreeItem2> list) {
        final String flag = Node.getCurrentPath();
        final NodeTree tree = ResourceHub.getDefaultCatalog();
        for (final TreeItem2 child : list) {
            final boolean equals = child.getName().equals(s);
            if (flag != null) {
                return equals;
            }
            if (equals) {
                tree.attachNode(child, treeItem2);
                return true;
            }
            if (flag != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Two passes over top-level, non-pinned items. First each item's weight is set relative to the
     * highest rank: with ranks 3, 5 and 2 the maximum is 5 and the updates are -2, 0 and -3. Then
     * layout is called on each of those items. Children are not visited here.
     */
    void flush() {
        final String flag = Node.getCurrentPath();
        int offset;
        shift: {
            try {
                // Starts at zero, so if every rank is negative the maximum stays 0 rather than the
                // largest rank.
                int max = 0;
                Iterator<Node> iterator = this.getItems().iterator();
                boolean proceed = false;
                boolean resumed = false;
                while (iterator.hasNext()) {
                    final Node node = iterator.next();
                    proceed = node.isPinned();
                    if (flag != null) {
                        resumed = true;
                        break;
                    }
                    if (!proceed) {
                        max = Math.max(max, node.getImportance().rank());
                    }
                }
                if (!resumed) {
                    iterator = this.getItems().iterator();
                    proceed = iterator.hasNext();
                }
                // Pinned items keep their weights; only the rest are shifted so the top-ranked one
                // gets 0.
                while (proceed) {
                    final Node node = iterator.next();
                    final boolean pinned = node.isPinned();
                    if (flag != null) {
                        offset = pinned ? 1 : 0;
                        break shift;
                    }
                    if (!pinned) {
                        node.updateWeights(node.getImportance().rank() - max);
                    }
                    if (flag != null) {
                        break;
                    }
                    proceed = iterator.hasNext();
                }
            }
            catch (Exception e) {
                DebugLog.logThrowable(e);
            }
            offset = 0;
        }
        int total = offset;
        Iterator<Node> iterator = this.getItems().iterator();
        boolean proceed = false;
        boolean resumed = false;
        while (iterator.hasNext()) {
            final Node node = iterator.next();
            proceed = node.isPinned();
            if (flag != null) {
                resumed = true;
                break;
            }
            if (!proceed) {
                total += node.getImportance().rank();
            }
        }
        if (!resumed) {
            iterator = this.getItems().iterator();
            proceed = iterator.hasNext();
        }
        // Every unpinned top-level item is laid out with the same fixed arguments.
        while (proceed) {
            final Node node = iterator.next();
            if (!node.isPinned()) {
                node.layout(0.0, 0.0, 1);
            }
            if (flag != null) {
                return;
            }
            proceed = iterator.hasNext();
        }
    }

    /**
     * Builds or reuses the ConfigNode for an element, fills its attributes, its group keys and its
     * child entries, and returns it. When the name is already held by a node that is not a
     * ConfigNode, the cast fails and the catch logs it and returns null, so the caller skips the
     * element.
     */
    private ConfigNode buildNode(final ConfigNode document3, final Node2 node2, final NodeKind kind) {
        final String flag = Node.getCurrentPath();
        try {
            // Name comes from the first attribute, then a second one; elements with neither get a
            // generated name below.
            String name = node2.putAttr(Catalog.strings[56], null);
            if (name == null) {
                name = node2.putAttr(Catalog.strings[38], null);
            }
            // A generated name uses a suffix attribute (with a default value); under a parent, the
            // parent's key comes first, so sibling elements with distinct suffixes get distinct
            // names.
            naming:
            if (name == null) {
                final String suffix = node2.putAttr("", Catalog.strings[20]);
                if (document3 == null) {
                    name = suffix;
                    if (flag == null) {
                        break naming;
                    }
                }
                name = document3.getKey() + "" + suffix;
            }
            // Reuses any node already registered under the name, so a repeated name merges into
            // one node and takes the latest kind.
            final ConfigNode document4 = (ConfigNode)this.getOrAddItemWithMode(name, kind);
            // Sets the node's text and parent before populateNode, so attribute handling can see
            // where the node sits.
            document4.initWith(node2.getText(), document3);
            this.populateNode(node2, document4);
            // Each group element becomes a MatchKey on the node.
            Iterator<Node2> iterator = node2.getElementsByTag(Catalog.strings[30]).iterator();
            while (true) {
                if (iterator.hasNext()) {
                    final MatchKey key = MatchKey.parse(document4, iterator.next());
                    document4.addGroup(key);
                    if (flag != null) {
                        break;
                    }
                    continue;
                }
                // Walks all child elements, including those already handled above; createEntry
                // returns null for tags it does not build, so they are ignored here.
                iterator = node2.getElements().iterator();
                break;
            }
            do {
                if (!iterator.hasNext()) {
                    return document4;
                }
                // Recurses through createEntry with this node as parent, and attachItem places the
                // results as children.
                final Node entry = this.createEntry(document4, iterator.next());
                if (entry != null) {
                    this.attachItem(document4, entry);
                }
            } while (flag == null);
            return document4;
        }
        catch (Exception obj) {
            DebugLog.logThrowable(obj);
            return null;
        }
    }

    /**
     * Resolves a reference name in the default tree. On success the node is registered as a user
     * of the target. setRef runs either way, so an unknown name logs and leaves the reference
     * null.
     */
    private void linkNodeTo(final ConfigNode document3, final String s) {
        final String flag = Node.getCurrentPath();
        if (s == null) {
            return;
        }
        final TreeItem2 target = ResourceHub.getDefaultCatalog().findNode(s);
        if (target == null) {
            LogConsole.verifyTag(s);
            if (flag != null) {
                target.addUser(document3);
            }
        }
        else {
            target.addUser(document3);
        }
        document3.setRef(target);
    }

    /**
     * Copies the element's attributes and sub-elements onto the node. It sets visibility,
     * importance, depth, layout, level, raw attributes, tags, reference, source, filter, hint and
     * comment, and finally rules from group elements and from the element itself.
     */
    private void populateNode(final Node2 node2, final ConfigNode document3) {
        final String flag = Node.getCurrentPath();
        if (node2.hasAttr(Catalog.strings[32])) {
            document3.setHidden(!node2.getBooleanAttr(Catalog.strings[57]));
        }
        if (node2.hasAttr(Catalog.strings[39])) {
            // Importance is read only when its attribute is present; a missing rank value then
            // defaults to 1.
            document3.setImportance(Severity.of(node2.getIntAttr(Catalog.strings[28], 1)));
        }
        // Depth and level default to 0 when their attributes are absent.
        document3.setDepth(node2.getIntAttr(Catalog.strings[8], 0));
        document3.apply(new Layout(node2.putAttr(Catalog.strings[71], null)));
        document3.setLevel(node2.getIntAttr(Catalog.strings[31], 0));
        document3.applyProperties(node2.getAttributes());
        // Each tag sub-element adds its text as one tag.
        final Node2 tags = node2.findFirstByTag(Catalog.strings[50]);
        tagging: {
            if (tags != null) {
                for (final Node2 tag : tags.getElementsByTag(Catalog.strings[38])) {
                    document3.addTag(tag.getText());
                    if (flag != null) {
                        break tagging;
                    }
                }
            }
            // Reference, source and filter are resolved after the tags, each from its own
            // attribute or sub-element.
            this.linkNodeTo(document3, node2.getAttr(Catalog.strings[22]));
            this.applyTarget(document3, node2);
            this.applyIcon(document3, node2.findFirstByTag(Catalog.strings[34]));
        }
        final Node2 noteNode = node2.findFirstByTag(Catalog.strings[52]);
        if (noteNode != null) {
            document3.setHint(noteNode.getText());
        }
        final Node2 commentNode = node2.findFirstByTag(Catalog.strings[19]);
        if (commentNode != null) {
            document3.setComment(commentNode.getText());
        }
        // Rules are gathered first from each group element, then from direct children of the
        // element itself.
        for (final Node2 group : node2.getElementsByTag(Catalog.strings[37])) {
            this.parseGroupItems(document3, group);
            if (flag != null) {
                return;
            }
        }
        this.parseGroupItems(document3, node2);
    }

    /**
     * Chooses the node's source by precedence. A settings node's layout comes first. Then a true
     * boolean attribute selects the universal selector. Then a target element under either of two
     * tag names is parsed as a Selector or, failing that, as text pairs. With none of these the
     * source is left unchanged.
     */
    private void applyTarget(final ConfigNode document3, final Node2 node2) {
        final SettingsNode settingsNode = SettingsNode.parse(node2);
        if (settingsNode != null) {
            document3.setSource(ParsedPairs.of(settingsNode.getLayout()));
            return;
        }
        // A missing boolean attribute counts as false here, so the search moves on to target
        // elements.
        if (node2.getBooleanAttr("")) {
            document3.setSource(ParsedPairs.of(UniversalSelector.instance()));
            return;
        }
        // The first tag name wins; the second is only tried when no element carries the first.
        Node2 targetNode = node2.findFirstByTag(Catalog.strings[21]);
        if (targetNode == null) {
            targetNode = node2.findFirstByTag(Catalog.strings[0]);
        }
        if (targetNode == null) {
            return;
        }
        final Selector selector = Selector.parse(targetNode);
        if (selector != null) {
            document3.setSource(ParsedPairs.of(selector));
            return;
        }
        // Text pairs are the fallback when the element is not a selector.
        document3.setSource(ParsedPairs.parse(targetNode.getText()));
    }

    /**
     * Sets the node's filter from the element, as a Selector when one parses and otherwise from
     * the element's text; a missing element leaves the filter unchanged.
     */
    private void applyIcon(final ConfigNode document3, final Node2 node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        final Selector selector = Selector.parse(node2);
        if (selector != null) {
            document3.setFilter(new Debug(selector));
            if (flag == null) {
                return;
            }
        }
        document3.setFilter(new Debug(node2.getText()));
    }

    /**
     * For each matching child, splits its text on commas and turns every piece into a Rule2. Each
     * rule goes into both the catalog-wide sorted set and the node; "a,b" yields two rules.
     */
    private void parseGroupItems(final ConfigNode document3, final Node2 node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        for (final Node2 group : node2.getElementsByTag(Catalog.strings[11])) {
            // Pieces are taken as Splitter returns them; whether whitespace is trimmed depends on
            // Splitter.
            for (final String value : Splitter.split(group.getText(), ',')) {
                final Rule2 ref = Rule2.of(value);
                // The TreeSet removes duplicates by ordering, so the same rule from many nodes is
                // stored once here while each node still gets its own event.
                this.sortedRefs.add(ref);
                document3.onEvent(ref);
                if (flag != null) {
                    break;
                }
            }
            if (flag != null) {
                return;
            }
        }
    }

    /**
     * Builds a FieldNode pointing at an existing tree item. A missing tag name is logged as an
     * error and gives null. An unknown target gives null without a log. Lookup failures are logged
     * and give null.
     */
    private Node createItem(final Node2 node2) {
        String tagName = node2.putAttr("", null);
        if (tagName == null) {
            tagName = node2.putAttr(Catalog.strings[38], null);
        }
        if (tagName == null) {
            LogConsole.logValue(LogLevel.ERROR, node2);
            return null;
        }
        // Display name comes from one of two attributes; if both are absent or empty it becomes a
        // fixed prefix plus the tag name.
        String itemName = node2.getAttr(Catalog.strings[43]);
        if (itemName == null) {
            itemName = node2.getAttr(Catalog.strings[14]);
        }
        if (itemName == null || itemName.isEmpty()) {
            itemName = Catalog.strings[47] + tagName;
        }
        final String text = node2.getText();
        final NodeTree tree = ResourceHub.getDefaultCatalog();
        try {
            TreeItem2 target = null;
            // With a scope attribute the scoped entry is tried first; a global lookup by name
            // follows either way.
            if (node2.hasAttr(Catalog.strings[2])) {
                target = tree.findGroupedEntry(node2.getAttr(Catalog.strings[2]), tagName);
            }
            if (target == null) {
                target = tree.findNode(tagName);
            }
            // An unresolved target drops the entry silently, unlike a missing tag name, which is
            // logged.
            if (target == null) {
                return null;
            }
            final FieldNode derivedItem = new FieldNode(this, itemName, target);
            derivedItem.setLabel(text);
            return derivedItem;
        }
        catch (Exception e) {
            DebugLog.logThrowable(e);
            return null;
        }
    }

    /**
     * Reuses a node from the base catalog. A FieldNode in the base is copied as a new FieldNode
     * with the same key and branch; anything else is wrapped in an AliasNode registered in this
     * catalog under the alias name. A null baseCatalog makes the call throw, which createEntry
     * catches, returning null.
     */
    private Node createReference(final ConfigNode document3, final Node2 node2) {
        String name = node2.putAttr("", null);
        if (name == null) {
            name = node2.putAttr(Catalog.strings[38], null);
        }
        if (name == null) {
            LogConsole.logValue(LogLevel.ERROR, node2);
            return null;
        }
        String alias = node2.getAttr(Catalog.strings[61]);
        if (alias == null) {
            alias = node2.getAttr(Catalog.strings[68]);
        }
        // getOrAddItem creates an empty Control node in the base when the name is missing there,
        // so the reference still resolves.
        final Node item = this.baseCatalog.getOrAddItem(name);
        if (item == null) {
            LogConsole.logForSource(this.baseCatalog, name);
            return null;
        }
        // A FieldNode without a branch has nothing to point at and is dropped.
        if (item instanceof FieldNode) {
            final FieldNode derivedItem = (FieldNode)item;
            if (derivedItem.getBranch() == null) {
                return null;
            }
            return new FieldNode(this, item.getKey(), derivedItem.getBranch());
        }
        // The alias comes from one of two attributes and may be null; the node is registered under
        // that value.
        final AliasNode aliasNode = new AliasNode(alias, item);
        this.putItem(alias, aliasNode);
        aliasNode.setAlias(node2.getText(), document3);
        return aliasNode;
    }

    /**
     * Validates that the element has a name, then lets LinkNode parse it against the parent's
     * catalog. At top level document3 is null, so the call throws and createEntry returns null.
     */
    private Node createFromEntry(final ConfigNode document3, final Node2 node2) {
        String name = node2.putAttr("", null);
        if (name == null) {
            name = node2.putAttr(Catalog.strings[38], null);
        }
        if (name == null) {
            LogConsole.logValue(LogLevel.ERROR, node2);
            return null;
        }
        // The parent's store is used rather than this, which matters for nodes that belong to
        // another catalog.
        return LinkNode.parse(document3.getStore(), node2);
    }

    /**
     * Dispatches an element to a builder by its lowercased tag. Three tags map to buildNode with
     * the Control, Question and See kinds. Two tags map to createItem, one to createFromEntry and
     * one to createReference. Unknown tags and any thrown exception give null, which every caller
     * treats as skip.
     */
    private Node createEntry(final ConfigNode document3, final Node2 node2) {
        try {
            final String tag = node2.getTagName().toLowerCase();
            int type = -1;
            // Switches on the string's hash code and confirms each case with equals, so two tags
            // with the same hash cannot be confused.
            switch (tag.hashCode()) {
                case 951543133:
                    if (tag.equals(Catalog.strings[67])) {
                        type = 0;
                    }
                    break;
                case -1165870106:
                    if (tag.equals(Catalog.strings[59])) {
                        type = 1;
                    }
                    break;
                case 113747:
                    if (tag.equals(Catalog.strings[72])) {
                        type = 2;
                    }
                    break;
                case 112787:
                    if (tag.equals(Catalog.strings[1])) {
                        type = 3;
                    }
                    break;
                case -1123610824:
                    if (tag.equals(Catalog.strings[12])) {
                        type = 4;
                    }
                    break;
                case 3321850:
                    if (tag.equals(Catalog.strings[63])) {
                        type = 5;
                    }
                    break;
                case 444732455:
                    if (tag.equals(Catalog.strings[55])) {
                        type = 6;
                    }
                    break;
                default:
                    break;
            }
            switch (type) {
                case 0:
                    return this.buildNode(document3, node2, NodeKind.Control);
                case 1:
                    return this.buildNode(document3, node2, NodeKind.Question);
                case 2:
                    return this.buildNode(document3, node2, NodeKind.See);
                case 3:
                    return this.createItem(node2);
                case 4:
                    return this.createItem(node2);
                case 5:
                    return this.createFromEntry(document3, node2);
                case 6:
                    return this.createReference(document3, node2);
                default:
                    return null;
            }
        }
        catch (Exception ex) {
            // Logs and returns null so that one bad element does not abort the surrounding load.
            DebugLog.logThrowable(ex);
            return null;
        }
    }

    public Debug getDefaultValue() {
        return this.defaultValue;
    }

    public String getName() {
        return this.name;
    }

    public List<Node> getItems() {
        return this.items;
    }

    /**
     * Lazily builds a pre-order list of qualifying items and caches it until attachItem,
     * clearItems or resetCache clears it.
     */
    public List<Node> getFlatItems() {
        final String flag = Node.getCurrentPath();
        if (this.flatItems == null) {
            final List<Node> list = new ArrayList<Node>();
            final Iterator<Node> iterator = this.getItems().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    this.collectFlat(list, iterator.next());
                    if (flag != null) {
                        break;
                    }
                    continue;
                }
                this.flatItems = list;
                break;
            }
        }
        return this.flatItems;
    }

    /**
     * Adds the node and recurses into its children only when it is expandable, loaded or pinned.
     * Any other node drops out together with its whole subtree.
     */
    private void collectFlat(final List<Node> list, final Node node) {
        final String flag = Node.getCurrentPath();
        Check.verify(Catalog.strings[54], list);
        if (node.isExpandable() || node.isLoaded() || node.isPinned()) {
            list.add(node);
            for (final Node child : node.getChildren()) {
                this.collectFlat(list, child);
                if (flag != null) {
                    return;
                }
            }
        }
    }

    /**
     * Pre-order list of items matching the three switches: b selects expandable bodies, b2 loaded
     * bodies, and b3 FieldNodes whose branch is an ObjectRef.
     */
    List<Node> collectItems(final boolean b, final boolean b2, final boolean b3) {
        final String flag = Node.getCurrentPath();
        final ArrayList<Node> list = new ArrayList<Node>();
        for (final Node node : this.getItems()) {
            this.collectMatching(list, node, b, b2, b3);
            if (flag != null) {
                break;
            }
        }
        return list;
    }

    /**
     * A node that fails the filter prunes its subtree, so a matching child under a non-matching
     * parent is not returned.
     */
    private void collectMatching(final List<Node> list, final Node node, final boolean b, final boolean b2, final boolean b3) {
        final String flag = Node.getCurrentPath();
        if (!this.matchesFilter(node, b, b2, b3)) {
            return;
        }
        list.add(node);
        for (final Node child : node.getChildren()) {
            this.collectMatching(list, child, b, b2, b3);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Nodes with a ConfigNode body are judged by that body and FieldNodes by their branch; every
     * other node type fails.
     */
    private boolean matchesFilter(final Node node, final boolean b, final boolean b2, final boolean b3) {
        if (node.getBody() != null) {
            final ConfigNode document = node.getBody();
            if (b && document.isExpandable()) {
                return true;
            }
            if (b2 && document.isLoaded()) {
                return true;
            }
            return false;
        }
        if (node instanceof FieldNode) {
            final TreeItem2 target = ((FieldNode)node).getBranch();
            if (b3 && target instanceof ObjectRef) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Marks the index of every tree item the catalog references, starting from each top-level
     * item.
     */
    public void markBits(final BitSet set) {
        final String flag = Node.getCurrentPath();
        for (final Node node : this.getItems()) {
            this.markItem(set, node);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Uses the ControlKindMap value for the node's spec. Cases 1 to 3 mark nothing for the node
     * itself. Case 4 casts to FieldNode and marks its branch; a null branch marks nothing. Cases 5
     * and 6 continue with the node's body. Children are visited in every case.
     */
    private void markItem(final BitSet set, final Node node) {
        final String flag = Node.getCurrentPath();
        Node current = node;
        switch (ControlKindMap.ordinals[node.getSpec().ordinal()]) {
            case 1:
            case 2:
            case 3:
                if (flag == null) {
                    break;
                }
                // falls through
            case 4: {
                final TreeItem2 target = ((FieldNode)current).getBranch();
                if (target == null) {
                    break;
                }
                this.markTarget(set, target);
                if (flag == null) {
                    break;
                }
            }
                // falls through
            case 5:
                current = current.getBody();
                if (flag == null) {
                    break;
                }
                // falls through
            case 6:
                current = current.getBody();
                break;
            default:
                break;
        }
        // For cases 5 and 6 these are the body's children, not the original node's.
        for (final Node child : current.getChildren()) {
            this.markItem(set, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Compares exact classes, not instanceof. TreeItem2 and ObjectRef mark their own index,
     * ClauseWrapper marks its inner item's index, and any other class, subclasses included, is
     * only logged. Children are then marked recursively in every case.
     */
    private void markTarget(final BitSet set, final TreeItem2 treeItem2) {
        final String flag = Node.getCurrentPath();
        final Class<?> type = treeItem2.getClass();
        marking: {
            if (type == TreeItem2.class) {
                set.set(treeItem2.getIndex());
                if (flag == null) {
                    break marking;
                }
            }
            if (type == ObjectRef.class) {
                set.set(((ObjectRef)treeItem2).getIndex());
                if (flag == null) {
                    break marking;
                }
            }
            // A ClauseWrapper with no inner item marks nothing but its children are still walked
            // below.
            if (type == ClauseWrapper.class) {
                final TreeItem2 inner = ((ClauseWrapper)treeItem2).getInner();
                if (inner != null) {
                    set.set(inner.getIndex());
                }
                if (flag != null) {
                    DebugLog.logPair(Catalog.strings[51], type);
                }
            }
            else {
                DebugLog.logPair(Catalog.strings[51], type);
            }
        }
        for (final TreeItem2 child : treeItem2.getChildren()) {
            this.markTarget(set, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Returns the label set by setLabel or by a one-segment property in applyProperty; null when
     * neither ran.
     */
    public String getTitle() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public Icon getIcon() {
        return this.icon;
    }

    /**
     * Compares only names and requires the exact same class, which keeps the registry at one
     * catalog per name.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && this.getClass() == o.getClass()) {
            final Catalog catalog = (Catalog)o;
            return this.name.equals(catalog.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    /**
     * Orders by name, consistent with equals; a null argument throws.
     */
    @Override
    public int compareTo(final Catalog s) {
        return this.name.compareTo(s.name);
    }

    /**
     * Returns the live registry set itself, so changes made by a caller affect every lookup.
     */
    public static Collection<Catalog> getAllCatalogs() {
        return Catalog.instances;
    }

    public CookieList getSchema() {
        return this.schema;
    }

    /**
     * Builds parentMap on first use; a node with no bucket gets an empty list.
     */
    List<TreeItem2> getLinkedProperties(final ConfigNode document3) {
        if (this.parentMap == null) {
            this.buildParentMap();
        }
        final NodeBucket nodeBucket = this.parentMap.get(document3);
        if (nodeBucket == null) {
            return Collections.emptyList();
        }
        return nodeBucket.getItems();
    }

    /**
     * For each ConfigNode, collects the tree items reached through FieldNode children and keeps
     * those referenced often enough. The first pass indexes expandable or loaded top-level items,
     * creating a bucket per node and counting links. The second pass replaces each bucket's raw
     * list with the filtered items from collectReferenced.
     */
    private void buildParentMap() {
        final String flag = Node.getCurrentPath();
        final Map<TreeItem2, Position4> stats = new HashMap<TreeItem2, Position4>();
        this.parentMap = new HashMap<ConfigNode, NodeBucket>();
        Iterator<? extends Node> iterator = this.getItems().iterator();
        boolean proceed = false;
        boolean resumed = false;
        while (iterator.hasNext()) {
            final Node node = iterator.next();
            proceed = node.isExpandable();
            if (flag != null) {
                resumed = true;
                break;
            }
            // These items are cast to ConfigNode, so only ConfigNodes may be expandable or loaded
            // at top level.
            if (proceed || node.isLoaded()) {
                this.indexParents(stats, (ConfigNode)node);
            }
        }
        if (!resumed) {
            iterator = this.parentMap.keySet().iterator();
            proceed = iterator.hasNext();
        }
        // Runs once over the buckets, after all counts are final, so each filter sees totals from
        // the whole catalog.
        while (proceed) {
            final ConfigNode document3 = (ConfigNode)iterator.next();
            final NodeBucket nodeBucket = this.parentMap.get(document3);
            final List<TreeItem2> linked = nodeBucket.getItems();
            final List<TreeItem2> shared = new ArrayList<TreeItem2>();
            for (final TreeItem2 item : linked) {
                this.collectReferenced(stats, shared, item);
                if (flag != null) {
                    return;
                }
            }
            // The bucket's raw links are swapped for the filtered list, which can include
            // descendants that were not linked directly.
            nodeBucket.clearItems();
            nodeBucket.addItems(shared);
            proceed = iterator.hasNext();
        }
    }

    private void collectReferenced(final Map<TreeItem2, Position4> map, final List<TreeItem2> list, final TreeItem2 treeItem2) {
        final String flag = Node.getCurrentPath();
        final Position4 stats = this.statsFor(map, treeItem2);
        // keep items linked directly and reachable more than once
        if (stats.line > 0 && stats.line + stats.column > 1) {
            list.add(treeItem2);
        }
        for (final TreeItem2 child : treeItem2.getChildren()) {
            this.collectReferenced(map, list, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Registers the node in its parent's bucket, then creates its own bucket before visiting
     * children. A child called from this loop therefore always finds its parent's bucket.
     */
    private void indexParents(final Map<TreeItem2, Position4> map, final ConfigNode document3) {
        final String flag = Node.getCurrentPath();
        final ConfigNode parent = (ConfigNode)document3.getParentNode();
        if (parent != null) {
            this.parentMap.get(parent).addNode(document3);
        }
        this.parentMap.put(document3, new NodeBucket(document3, parent));
        // Children with a body recurse; FieldNode children contribute their branch as a direct
        // link.
        for (final Node node : document3.getChildren()) {
            if (node.getBody() != null) {
                this.indexParents(map, node.getBody());
                if (flag == null) {
                    continue;
                }
            }
            if (node instanceof FieldNode) {
                final TreeItem2 target = ((FieldNode)node).getBranch();
                if (target != null) {
                    this.recordLink(map, document3, target);
                }
            }
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Adds the item to the node's bucket and counts one direct link to it. Every descendant is
     * counted as reached once. Linking A, whose children are B and C with C holding D, raises A's
     * line by 1 and the column of B, C and D by 1 each.
     */
    private void recordLink(final Map<TreeItem2, Position4> map, final ConfigNode document3, final TreeItem2 treeItem2) {
        this.parentMap.get(document3).addItem(treeItem2);
        this.statsFor(map, treeItem2).line++;
        this.countDescendants(map, treeItem2);
    }

    /**
     * Counts every descendant at any depth, not only direct children.
     */
    private void countDescendants(final Map<TreeItem2, Position4> map, final TreeItem2 treeItem2) {
        final String flag = Node.getCurrentPath();
        for (final TreeItem2 child : treeItem2.getChildren()) {
            this.statsFor(map, child).column++;
            this.countDescendants(map, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Get-or-create, so counters start at zero on first touch.
     */
    private Position4 statsFor(final Map<TreeItem2, Position4> map, final TreeItem2 treeItem2) {
        Position4 value = map.get(treeItem2);
        if (value == null) {
            value = new Position4();
            map.put(treeItem2, value);
        }
        return value;
    }

    /**
     * False while the owner is suspended; otherwise the owner's allowed set (written by
     * setVisible) decides by name. Calling it on an orphan throws.
     */
    boolean isAttached() {
        if (this.owner.isSuspended()) {
            return false;
        }
        return this.owner.isAllowed(this.name);
    }

    /**
     * Averages the scores of top-level items, leaving out any item scoring exactly -2. Other
     * negative scores count toward the divisor but add 0. For scores 0.8, -2, -1 and 0.4 the sum
     * is 1.2 over 3 items, giving 0.4. With no counted items it returns 0.0 instead of dividing by
     * zero.
     */
    public double averageScore(final ScoreEvaluator2 services, final Record item) {
        final String flag = Node.getCurrentPath();
        double sum = 0.0;
        int count = 0;
        int result;
        final Iterator<Node> iterator = this.getItems().iterator();
        while (true) {
            if (iterator.hasNext()) {
                final double score = iterator.next().score(services, item);
                // a score of -2 marks an item that is left out
                result = score > -2.0 ? 1 : score == -2.0 ? 0 : -1;
                if (flag != null) {
                    break;
                }
                if (result == 0) {
                    continue;
                }
                // Negative scores other than -2 still raise count below, which pulls the average
                // down.
                if (score >= 0.0) {
                    sum += score;
                }
                count++;
                continue;
            }
            result = count;
            break;
        }
        if (result == 0) {
            return 0.0;
        }
        return sum / count;
    }

    /**
     * Returns SKIPPED for an empty record. Otherwise it asks each unpinned top-level item for a
     * match. The first final outcome wins immediately; non-final outcomes are fed to the tracker,
     * whose current range becomes the result.
     */
    public Outcome evaluate(final ScoreEvaluator2 services, final Record item) {
        final String flag = Node.getCurrentPath();
        Check.expect(Catalog.strings[23], this.isOrphan());
        if (Record.isNone(item)) {
            return Outcome.SKIPPED;
        }
        final RatingTracker ratingTracker = new RatingTracker(this.owner);
        for (final Node node : this.getItems()) {
            if (node.isPinned() && flag == null) {
                continue;
            }
            final Outcome outcome = node.findMatch(services, item);
            // A final outcome short-circuits, so items after it are neither asked nor recorded.
            if (outcome.isFinal()) {
                return outcome;
            }
            ratingTracker.record(node, outcome);
            if (flag != null) {
                break;
            }
        }
        return ratingTracker.currentRange();
    }

    /**
     * Removes the named node with its subtree, then removes every LinkNode whose target name is no
     * longer registered. An unknown name is only logged.
     */
    public void removeByName(final String s) {
        final String flag = Node.getCurrentPath();
        if (s == null) {
            return;
        }
        final Node item = this.itemsByName.get(s);
        if (item == null) {
            LogConsole.verifyUnique(s);
            return;
        }
        this.removeItemTree(item);
        // Orphaned links are collected first and removed afterwards, because removing while
        // iterating itemsByName's values would invalidate the iterator.
        final List<LinkNode> orphans = new ArrayList<LinkNode>();
        Iterator<? extends Node> iterator = this.itemsByName.values().iterator();
        boolean proceed = false;
        boolean resumed = false;
        while (iterator.hasNext()) {
            final Node candidate = iterator.next();
            proceed = candidate instanceof LinkNode;
            if (flag != null) {
                resumed = true;
                break;
            }
            if (proceed) {
                final LinkNode comment = (LinkNode)candidate;
                if (!this.itemsByName.containsKey(comment.getTargetName())) {
                    orphans.add(comment);
                }
            }
        }
        if (!resumed) {
            iterator = orphans.iterator();
            proceed = iterator.hasNext();
        }
        while (proceed) {
            this.removeItemTree((LinkNode)iterator.next());
            if (flag != null) {
                return;
            }
            proceed = iterator.hasNext();
        }
    }

    /**
     * Collects every registered node whose ancestor chain contains node, node included, then
     * unregisters each by key and detaches it. Top-level nodes leave the items list; nested nodes
     * leave their parent's children. Collecting first avoids modifying itemsByName while iterating
     * it.
     */
    private void removeItemTree(final Node node) {
        final String flag = Node.getCurrentPath();
        final List<Node> removed = new ArrayList<Node>();
        Iterator<Node> iterator = this.itemsByName.values().iterator();
        boolean proceed = false;
        boolean resumed = false;
        while (iterator.hasNext()) {
            final Node candidate = iterator.next();
            proceed = this.isAncestor(candidate, node);
            if (flag != null) {
                resumed = true;
                break;
            }
            if (proceed) {
                removed.add(candidate);
            }
        }
        if (!resumed) {
            iterator = removed.iterator();
            proceed = iterator.hasNext();
        }
        Node current = null;
        Node parent = null;
        boolean pending = false;
        while (proceed) {
            current = iterator.next();
            this.removeItem(current.getKey());
            parent = current.getParentNode();
            if (flag != null) {
                pending = true;
                break;
            }
            // A node without a parent is top-level and lives in items, not in a children list.
            if (parent == null) {
                this.items.remove(current);
                if (flag != null) {
                    current.getParentNode().removeChild(current);
                }
            }
            else {
                current.getParentNode().removeChild(current);
            }
            proceed = iterator.hasNext();
        }
        // The list is then refilled by getChildrenInto on each remaining top-level item, and each
        // node placed there is unregistered and detached the same way.
        if (!pending) {
            removed.clear();
            iterator = this.items.iterator();
            boolean interrupted = false;
            while (iterator.hasNext()) {
                iterator.next().getChildrenInto(removed);
                if (flag != null) {
                    interrupted = true;
                    break;
                }
            }
            if (!interrupted) {
                iterator = removed.iterator();
            }
        }
        while (true) {
            if (!pending) {
                if (!iterator.hasNext()) {
                    return;
                }
                current = iterator.next();
                this.removeItem(current.getKey());
                parent = current.getParentNode();
            }
            pending = false;
            if (parent == null) {
                this.items.remove(current);
                if (flag != null) {
                    current.getParentNode().removeChild(current);
                }
            }
            else {
                current.getParentNode().removeChild(current);
            }
            if (flag != null) {
                return;
            }
        }
    }

    /**
     * Walks up from node and reports whether node2 is on its parent chain, including node itself.
     */
    private boolean isAncestor(final Node node, final Node node2) {
        final String flag = Node.getCurrentPath();
        Node current = node;
        while (current != null) {
            if (current == node2) {
                return true;
            }
            current = current.getParentNode();
            if (flag != null) {
                break;
            }
        }
        return false;
    }

    /**
     * Goes to the rules object, not to the flags set that hasFlags reads.
     */
    public void addFlag(final String s) {
        this.rules.addName(s);
    }

    /**
     * Returns s when no item has that name; otherwise tries formatted candidates of s with a
     * counter starting at 2 and returns the first unused one. Only itemsByName is checked.
     */
    String uniqueName(final String s) {
        final String flag = Node.getCurrentPath();
        if (this.getItem(s) == null) {
            return s;
        }
        int i = 2;
        while (true) {
            final String format = String.format(Catalog.strings[16], s, i);
            if (this.getItem(format) == null) {
                if (flag == null) {
                    return format;
                }
                continue;
            }
            i++;
        }
    }

    public Workspace getOwner() {
        return this.owner;
    }

    /**
     * Refreshes only the flattened items, so subtrees pruned by collectFlat are not refreshed.
     */
    public void refreshItems() {
        final String flag = Node.getCurrentPath();
        for (final Node node : this.getFlatItems()) {
            node.refreshState();
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Collects loaded items in pre-order from every top-level item.
     */
    public List<Node> collectLeaves() {
        final ArrayList<Node> list = new ArrayList<Node>();
        final String flag = Node.getCurrentPath();
        for (final Node node : this.getItems()) {
            this.collectLeafItems(list, node);
            if (flag != null) {
                break;
            }
        }
        return list;
    }

    /**
     * A pinned node prunes its whole subtree; other nodes are walked whether or not they are
     * loaded, unlike collectFlat.
     */
    private void collectLeafItems(final List<Node> list, final Node node) {
        final String flag = Node.getCurrentPath();
        if (node.isPinned()) {
            return;
        }
        if (node.isLoaded()) {
            list.add(node);
        }
        for (final Node child : node.getChildren()) {
            this.collectLeafItems(list, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Adds the value to the settings store, which getSettingKeys returns, rather than to the alias
     * set used for lookups.
     */
    public void addAlias(final String s) {
        this.settings.add(s);
    }

    public Collection<String> getSettingKeys() {
        return this.settings.getAll();
    }

    /**
     * Storage keys go into the list created with the catalog's name and are read back by
     * getStorageKeys.
     */
    public void addStorageKey(final String s) {
        this.storage.addEntry(s);
    }

    public Collection<String> getStorageKeys() {
        return this.storage.getEntries();
    }

    /**
     * Returns the part of the name before the separator, or the whole name when the separator is
     * absent or first. If that fails, a localized fallback text is returned.
     */
    public String getBaseName() {
        try {
            final int index = this.name.indexOf("");
            if (index <= 0) {
                return this.name;
            }
            return this.name.substring(0, index);
        }
        catch (Exception ex) {
            return TextUtil.localizeAs(Catalog.strings[4], TextCase.Sentence);
        }
    }

    public List<TreeItem3> getExtras() {
        return this.extras;
    }

    /**
     * Checks each flattened item and its direct children, returning true at the first visible one;
     * items pruned from the flat list are not checked.
     */
    public boolean hasVisibleChild() {
        final String flag = Node.getCurrentPath();
        for (final Node node : this.getFlatItems()) {
            final boolean visible = node.isVisible();
            if (flag != null) {
                return visible;
            }
            if (visible) {
                return true;
            }
            for (final Node child : node.getChildren()) {
                if (child.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Orphans count as root-owned; otherwise the owner's tree holder decides by name.
     */
    public boolean isRootOwned() {
        if (this.owner == null) {
            return true;
        }
        return this.owner.getTreeHolder().isDefined(this.name);
    }

    /**
     * Writes the owner's allowed set that isAttached reads; for an orphan it does nothing.
     */
    public void setVisible(final boolean b) {
        if (this.owner != null) {
            this.owner.setAllowed(this.name, b);
        }
    }

    /**
     * Gives each top-level ConfigNode body a zero-length children array, shared by all of them,
     * before registration and finishItems run.
     */
    void finishLoad() {
        final String flag = Node.getCurrentPath();
        final ConfigNode[] none = new ConfigNode[0];
        for (final Node node : this.items) {
            final ConfigNode document = node.getBody();
            if (document != null) {
                document.setChildrenArray(none);
            }
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Gathers the names of registered catalogs having an alias with a given prefix and returns the
     * greatest, comparing ignoring case; null when none match. A catalog is listed once per
     * matching alias, which does not change the result.
     */
    public static String findPreferredName() {
        final List<String> list = new ArrayList<String>();
        for (final Catalog catalog : Catalog.instances) {
            for (final String alias : catalog.getAliases()) {
                if (alias.startsWith(Catalog.strings[69])) {
                    list.add(catalog.getName());
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        // Sorting ignores case, so "alpha" and "Beta" give "Beta".
        list.sort((s, s2) -> s.compareToIgnoreCase(s2));
        return list.get(list.size() - 1);
    }

    public boolean isOrphan() {
        return this.owner == null;
    }

    /**
     * True when parseFlags found at least one flag.
     */
    public boolean hasFlags() {
        return !this.flags.isEmpty();
    }

    /**
     * Puts node2 at top level when node is null, otherwise under node, then invalidates the flat
     * cache. itemsByName is left as is, so callers register names separately.
     */
    public void attachItem(final Node node, final Node node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        if (node == null) {
            this.items.add(node2);
            if (flag != null) {
                node.addChild(node2);
            }
        }
        else {
            node.addChild(node2);
        }
        // Cleared after every attach because getFlatItems would otherwise return a list without
        // the new node.
        this.flatItems = null;
    }

    void resetCache() {
        this.flatItems = null;
    }

    SortedSet<Rule2> getSortedRefs() {
        return this.sortedRefs;
    }

    /**
     * Groups the LinkNode under its target's name, creating the list on first use; the same link
     * registered twice appears twice.
     */
    void registerLink(final LinkNode commentItem) {
        final String targetName = commentItem.getTargetName();
        List<LinkNode> value = this.pendingLinks.get(targetName);
        if (value == null) {
            value = new ArrayList<LinkNode>();
            this.pendingLinks.put(targetName, value);
        }
        value.add(commentItem);
    }

    /**
     * Parses each top-level extra entry; a missing section leaves extras unchanged.
     */
    private void parseExtras(final Node2 node2) {
        final String flag = Node.getCurrentPath();
        if (node2 == null) {
            return;
        }
        for (final Node2 child : node2.getElementsByTag(Catalog.strings[10])) {
            this.parseTreeItem(null, child);
            if (flag != null) {
                break;
            }
        }
    }

    /**
     * Creates a TreeItem3 for an element with a non-empty path, labels it with the element's text
     * and places it under treeItem3, or in extras at top level. Its child entries are parsed
     * recursively. An element without a path is skipped together with its children.
     */
    private void parseTreeItem(final TreeItem3 treeItem3, final Node2 node2) {
        final String flag = Node.getCurrentPath();
        String path = node2.getAttr(Catalog.strings[38]);
        if (path != null && !path.isEmpty()) {
            // a leading dot makes the path relative to the parent entry
            if (treeItem3 != null && path.charAt(0) == '.') {
                // Parent "a.b" with child path ".c" gives "a.b.c"; a path without the leading dot
                // is kept as written.
                path = treeItem3.getName() + path;
            }
            final String text = node2.getText();
            final TreeItem3 treeItem4 = new TreeItem3(this, path);
            treeItem4.setLabel(text);
            if (treeItem3 == null) {
                this.extras.add(treeItem4);
                if (flag != null) {
                    treeItem3.getChildren().add(treeItem4);
                }
            }
            else {
                treeItem3.getChildren().add(treeItem4);
            }
            for (final Node2 child : node2.getElementsByTag(Catalog.strings[29])) {
                this.parseTreeItem(treeItem4, child);
                if (flag != null) {
                    break;
                }
            }
        }
    }

    public CatalogMetadata getMetadata() {
        return this.metadata;
    }

    /**
     * Initializes every top-level item before any is finished. It then finishes each item,
     * collecting its style hosts into sortedRefs, and updates Category2 for this catalog. For one
     * catalog name only, it also checks that every item's style contains the current category key.
     */
    public void finishItems() {
        final String flag = Node.getCurrentPath();
        Iterator<Node> iterator = this.items.iterator();
        boolean interrupted = false;
        while (iterator.hasNext()) {
            iterator.next().initialize();
            if (flag != null) {
                interrupted = true;
                break;
            }
        }
        if (!interrupted) {
            iterator = this.items.iterator();
        }
        // The second pass reuses a fresh iterator, so finish sees items that are all initialized.
        interrupted = false;
        while (iterator.hasNext()) {
            final Node node = iterator.next();
            node.finish();
            // The same sorted set parseGroupItems fills during loading, so rules from both sources
            // end up merged and deduplicated.
            this.sortedRefs.addAll(node.getStyle().copyHosts());
            if (flag != null) {
                interrupted = true;
                break;
            }
        }
        if (!interrupted) {
            Category2.update(this);
        }
        final String key = Category2.current.getKey();
        // Name comparison ignores case; every other catalog skips this check.
        if (this.getName().equalsIgnoreCase(Catalog.strings[18])) {
            for (final Node node : this.items) {
                Check.verify(Catalog.strings[65] + this.getName() + "", node.getStyle().containsName(key));
                if (flag != null) {
                    break;
                }
            }
        }
    }

    static {
        // Builds the 76-entry strings table by decoding packed data block by block, then creates
        // the two registry sets; every entry defaults to an empty string until decoded.
        final String[] table = new String[76];
        Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\n';
        int position = -1;
        int key = 49;
        boolean lastBlock = false;
        while (dataLength > 0) {
            position++;
            final char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the second block is decoded with its own key
            data = "";
            dataLength = "".length();
            partLength = '\n';
            position = -1;
            key = 78;
            lastBlock = true;
        }
        // The table is assigned before the registries are created; no catalog exists until
        // getOrCreate runs, so every method reading strings sees the full table.
        strings = table;
        instances = new HashSet<Catalog>();
        ignoredNames = new HashSet<String>();
    }
}
