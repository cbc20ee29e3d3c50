package app.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The context that the commands of an export run in (see {@link CommandProcessor}): the session, the writer that
 * the output goes to (a LaTeX/RTF printer, a CSV writer or a table writer), the variables of the run, and the
 * command's own attributes. A command's context is made from the context it runs in, and sees what that one holds:
 * its writer, its variables, and the catalogues and groups that were picked in it.
 */
public class ActionContext {

    /* Opaque guards that the loops of the exporters test; they are never null. */
    private static String[] NAMES = {};

    /*
     * The attributes of a command that name the selections it reads or writes. A template's own names are in
     * string tables that are empty here, so these are chosen here.
     */
    static final String SCOPES = "scopes";
    static final String RECORDS = "records";
    static final String ITEMS = "items";
    static final String FIELDS = "fields";
    static final String STEPS = "steps";
    static final String NODES = "nodes";
    static final String SORT = "sort";
    static final String BOUNDS = "bounds";
    static final String LEVEL = "level";
    static final String KEYS = "keys";

    private final ActionContext parent;
    private final Workspace session;
    private final ReportPrinter printer;
    private final CsvWriter csvWriter;
    private final ReportWriter6 reportWriter;
    private final Map<String, String> variables;
    private final Attributes attributes;
    /**
     * These are the things picked in this context, in pick order; unlike the selections, each
     * context has its own list.
     */
    private final List<Object> picked = new ArrayList<>();
    /** The selections that the commands of the run made, by name; the contexts of its commands share them. */
    private final Map<String, List<?>> selections;

    private ActionContext(ActionContext parent, Workspace session, ReportPrinter printer, CsvWriter csvWriter,
            ReportWriter6 reportWriter, Map<String, String> variables, Attributes attributes) {
        this.parent = parent;
        this.session = session;
        this.printer = printer;
        this.csvWriter = csvWriter;
        this.reportWriter = reportWriter;
        this.variables = variables;
        this.attributes = attributes;
        // A command's context shares the selections map of the context it runs in, so a selection
        // made by one command is seen by every later command of the run.
        this.selections = parent == null ? new HashMap<>() : parent.selections;
    }

    public ActionContext(Workspace session, ReportPrinter printer, Map<String, String> variables) {
        this(null, session, printer, null, null, variables, null);
    }

    public ActionContext(Workspace session, CsvWriter csvWriter, Map<String, String> variables) {
        this(null, session, null, csvWriter, null, variables, null);
    }

    public ActionContext(Workspace session, ReportWriter6 reportWriter, Map<String, String> variables) {
        this(null, session, null, null, reportWriter, variables, null);
    }

    /** The context of a command that runs in the given context. */
    public ActionContext(ActionContext parent, Attributes attributes) {
        // The child uses the parent's writers and the same variables map.
        this(parent, parent.session, parent.printer, parent.csvWriter, parent.reportWriter, parent.variables,
                attributes);
    }

    static String[] names() {
        return NAMES;
    }

    static String[] defaultNames() {
        return NAMES;
    }

    static Object stateMarker() {
        return NAMES;
    }

    static String[] getGuards() {
        return NAMES;
    }

    static String[] getStrings() {
        return NAMES;
    }

    /** Takes other guards (never null). */
    static void flushNotes(String[] names) {
        // NAMES is static, so this replaces the guards that every context returns.
        NAMES = names;
    }

    public Workspace getWorkspace() {
        return session;
    }

    public ReportPrinter getPrinter() {
        return printer;
    }

    public CsvWriter getCsvWriter() {
        return csvWriter;
    }

    public ReportWriter6 getReportWriter() {
        return reportWriter;
    }

    /** The run's table-row writer (its CSV or report table), whose output is ended after the last row; else null. */
    public RowWriter getSink() {
        // Each public run constructor sets only one writer, and child contexts copy it. A run that
        // prints gives null here.
        return csvWriter != null ? csvWriter : reportWriter;
    }

    /** The attributes of the command that runs in this context; none for the context of a whole run. */
    public Attributes getAttributes() {
        return attributes;
    }

    /** The value of a variable of the run, or null. */
    public String resolveSetting(String name) {
        return variables == null ? null : variables.get(name);
    }

    public void addCell(Catalog catalog) {
        picked.add(catalog);
    }

    public void addScope(NodeGroup scope) {
        picked.add(scope);
    }

    /** The catalogue picked last in this context or the ones it runs in, else the given one. */
    public Catalog findCatalog(Catalog fallback) {
        Catalog found = lastPicked(Catalog.class);
        return found == null ? fallback : found;
    }

    /** The group picked last in this context or the ones it runs in, else the given one. */
    public NodeGroup getScope(NodeGroup fallback) {
        NodeGroup found = lastPicked(NodeGroup.class);
        return found == null ? fallback : found;
    }

    /** The kind of tree (see {@link Element#parseKind}) the command names by its attribute here or in the contexts it runs in. */
    public Category getScope() {
        // The nearest context that names a kind wins.
        for (ActionContext context = this; context != null; context = context.parent) {
            String kind = context.nameOf(KIND);
            if (kind != null) {
                return Element.parseKind(kind);
            }
        }
        return null;
    }

    /** The tags picked in this context or the ones it runs in. */
    public List<Tag> getTags() {
        return selection(null, Tag.class);
    }

    public void addKey(ThreatEntry key) {
        picked.add(key);
    }

    public void addModule(ModuleNode module) {
        picked.add(module);
    }

    public void addAxis(CatalogKey axis) {
        picked.add(axis);
    }

    /** The threat entries picked in this context or the ones it runs in: where routes lead. */
    public List<ThreatEntry> getTargets() {
        return selection(null, ThreatEntry.class);
    }

    /** The modules picked in this context or the ones it runs in: where routes start. */
    public List<ModuleNode> getSources() {
        return selection(null, ModuleNode.class);
    }

    /** The axes picked in this context or the ones it runs in. */
    public List<CatalogKey> getFilters() {
        return selection(null, CatalogKey.class);
    }

    public void addRecord(Record record) {
        picked.add(record);
    }

    /** The record picked last in this context or the ones it runs in, or null. */
    public Record getCurrentRecord() {
        return lastPicked(Record.class);
    }

    /** The tab whose styles decide for the groups: the one picked last, else the workspace's selected tab. */
    public Tab getDecisionTable() {
        Tab tab = lastPicked(Tab.class);
        // The workspace's selected tab is used only when no tab was picked and there is a session.
        return tab != null || session == null ? tab : session.getTabs().getSelected();
    }

    /** The records the command compares its entries between: the first two of the selection it names, or null. */
    public Bounds getDefaultColors() {
        List<Record> records = selection(nameOf(BOUNDS), Record.class);
        // Fewer than two records gives null, and records past the second are ignored.
        return records.size() < 2 ? null : new Bounds(records.get(0), records.get(1));
    }

    /** The level below which the command takes an entry (every entry when it names none). */
    public float getLayout() {
        // With no attributes or no level, Float.MAX_VALUE takes every entry. The double attribute
        // is narrowed to float.
        return attributes == null ? Float.MAX_VALUE : (float) attributes.getDoubleAttr(LEVEL, Float.MAX_VALUE);
    }

    /** Keeps things under a name for the commands that follow in the run; a command names them to read them. */
    void select(String name, List<?> things) {
        // The list is copied, so later changes to the caller's list do not reach the selection.
        // Selecting again under the same name replaces the earlier selection.
        selections.put(name, new ArrayList<>(things));
    }

    public void writeSection(String name, List<NodeGroup> scopes) {
        select(name, scopes);
    }

    public void addSection(String name, List<ModuleNode> items) {
        select(name, items);
    }

    public void putNodes(String name, List<TreeItem2> nodes) {
        select(name, nodes);
    }

    /** Keeps entries of the catalogue under a name. */
    public void writeOptional(Catalog catalog, String name, List<Node> entries) {
        select(name, entries);
    }

    /* The names of the selections the command reads. */

    public String getNodeSelection() {
        return nameOf(SCOPES);
    }

    public String getClassRoots() {
        return nameOf(SCOPES);
    }

    public String getColumnSpec() {
        return nameOf(SCOPES);
    }

    public String groupKeys() {
        return nameOf(SCOPES);
    }

    public String getKeys() {
        return nameOf(SCOPES);
    }

    public String getRowSpec() {
        return nameOf(RECORDS);
    }

    public String recordKeys() {
        return nameOf(RECORDS);
    }

    public String getMemberItems() {
        return nameOf(ITEMS);
    }

    public String getFieldAxes() {
        return nameOf(FIELDS);
    }

    public String getFieldRoots() {
        return nameOf(FIELDS);
    }

    public String getMethodKeys() {
        return nameOf(STEPS);
    }

    public String getMethodRoots() {
        return nameOf(STEPS);
    }

    /** The name of the threat entries the command reads (its keys attribute, as IndexListBuilder reads them). */
    public String getKeyRoots() {
        return nameOf(KEYS);
    }

    /** The records the command sorts by, or null when it names none. */
    public List<Record> getSortKeys() {
        String name = nameOf(SORT);
        // This gives null when the command has no sort attribute. A sort name with no selection
        // under it gives an empty list instead.
        return name == null ? null : selection(name, Record.class);
    }

    /** The tree items the command adds to its roots, or null when it names none. */
    public List<TreeItem2> getPinnedNodes() {
        String name = nameOf(NODES);
        return name == null ? null : selection(name, TreeItem2.class);
    }

    /* The selections by their names; without a name, what was picked in this context or the ones it runs in. */

    public Set<NodeGroup> selectNodes(String name) {
        // The set keeps the selection's order and drops duplicates.
        return new LinkedHashSet<>(selection(name, NodeGroup.class));
    }

    public List<NodeGroup> loadClasses(String name) {
        return selection(name, NodeGroup.class);
    }

    public List<NodeGroup> resolveColumns(String name) {
        return selection(name, NodeGroup.class);
    }

    public List<NodeGroup> loadGroups(String name) {
        return selection(name, NodeGroup.class);
    }

    public List<NodeGroup> getGroupsFor(String name) {
        return selection(name, NodeGroup.class);
    }

    public List<Record> selectRows(String name) {
        return selection(name, Record.class);
    }

    public List<Record> loadRecords(String name) {
        return selection(name, Record.class);
    }

    public List<ModuleNode> resolveItems(String name) {
        return selection(name, ModuleNode.class);
    }

    public List<CatalogKey> resolveAxes(String name) {
        return selection(name, CatalogKey.class);
    }

    public List<CatalogKey> loadFields(String name) {
        return selection(name, CatalogKey.class);
    }

    public List<Adjustment> resolveKeys(String name) {
        return selection(name, Adjustment.class);
    }

    public List<Adjustment> loadMethods(String name) {
        return selection(name, Adjustment.class);
    }

    public List<ThreatEntry> collectKeys(String name) {
        return selection(name, ThreatEntry.class);
    }

    /** The pages in the order of their names. */
    public List<Bookmark> sortGroups(List<Bookmark> groups) {
        List<Bookmark> sorted = new ArrayList<>(groups);
        // Names are ordered without regard to case, and a null toString sorts first.
        sorted.sort(Comparator.comparing(Bookmark::toString, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        return sorted;
    }

    /*
     * The patterns that the things a command writes are formatted by (ValueFormatter): the attribute of that name on
     * the command or on one of the commands it runs in; none (the plain form) when none names it.
     */

    public String tagPattern() {
        return pattern("tag");
    }

    public String categoryPattern() {
        return pattern("category");
    }

    public String itemPattern() {
        return pattern("item");
    }

    public String keyPattern() {
        return pattern("key");
    }

    public String elementPattern() {
        return pattern("element");
    }

    public String treeItemPattern() {
        return pattern("node");
    }

    public String configPattern() {
        return pattern("config");
    }

    public String axisPattern() {
        return pattern("axis");
    }

    public String recordPattern() {
        return pattern("record");
    }

    public String columnPattern() {
        return pattern("column");
    }

    public String scopePattern() {
        return pattern("scope");
    }

    public String feePattern() {
        return pattern("fee");
    }

    public String tag2Pattern() {
        return pattern("class");
    }

    private String pattern(String kind) {
        for (ActionContext context = this; context != null; context = context.parent) {
            // The attribute is the kind plus "-format", for example "tag-format". The nearest
            // context that has it wins.
            String value = context.nameOf(kind + "-format");
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private String nameOf(String attribute) {
        // The context of a whole run has no attributes, so every attribute reads as null there.
        return attributes == null ? null : attributes.getAttr(attribute);
    }

    private <T> List<T> selection(String name, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Without a name, this context's picks come first, then those of each parent in turn, each
        // in pick order. Duplicates by equals are dropped.
        if (name == null) {
            for (ActionContext context = this; context != null; context = context.parent) {
                for (Object each : context.picked) {
                    if (kind.isInstance(each) && !found.contains(each)) {
                        found.add(kind.cast(each));
                    }
                }
            }
            return found;
        }
        // With a name, only the run's selection of that name is read, filtered by type and without
        // dropping duplicates. An unknown name gives an empty list, never the picked things.
        List<?> selected = selections.get(name);
        if (selected != null) {
            for (Object each : selected) {
                if (kind.isInstance(each)) {
                    found.add(kind.cast(each));
                }
            }
        }
        return found;
    }

    /** The tags picked in this context or the ones it runs in; null (every tag) when none was picked. */
    public List<Tag> getActiveTags() {
        List<Tag> tags = getTags();
        // An empty list is turned into null, which callers read as every tag.
        return tags.isEmpty() ? null : tags;
    }

    /* What a command's values, charts and texts read: the things picked in this context or the ones it runs in. */

    /** The command's attribute that lists its options (words parted by commas). */
    static final String OPTIONS = "options";

    public void addAttr(Adjustment attr) {
        picked.add(attr);
    }

    public void addTreeItem(TreeItem2 item) {
        picked.add(item);
    }

    public void addConfig(ConfigNode config) {
        picked.add(config);
    }

    public void addScenario(ScenarioModel scenario) {
        picked.add(scenario);
    }

    public void addLabel(String name, Reminder reminder) {
        picked.add(reminder);
    }

    public ModuleNode getNode() {
        return lastPicked(ModuleNode.class);
    }

    public ModuleNode getModule() {
        return lastPicked(ModuleNode.class);
    }

    public ThreatEntry getKey() {
        return lastPicked(ThreatEntry.class);
    }

    public CatalogKey getCatalogKey() {
        return lastPicked(CatalogKey.class);
    }

    public CatalogKey getColumnKey() {
        return lastPicked(CatalogKey.class);
    }

    public Record getRecord() {
        return lastPicked(Record.class);
    }

    public Adjustment getAttrKey() {
        return lastPicked(Adjustment.class);
    }

    public Adjustment getDefaultAttr() {
        return lastPicked(Adjustment.class);
    }

    public Reminder getReminder() {
        return lastPicked(Reminder.class);
    }

    public Catalog getCell() {
        return lastPicked(Catalog.class);
    }

    /** The groups picked in this context or the ones it runs in. */
    public List<NodeGroup> getSource() {
        return selection(null, NodeGroup.class);
    }

    /** The options the command gives. */
    public List<String> getSearchResults() {
        String options = nameOf(OPTIONS);
        // Options are lowered to lower case before splitting. With no options attribute, the
        // result is an empty list.
        return options == null ? new ArrayList<>() : Splitter.split(options.toLowerCase(), ',');
    }

    public Workspace getTree() {
        return session;
    }

    public ReportPrinter getWriter() {
        return printer;
    }

    /** Writes a text of the command to the output of the run. */
    public void setValue(String text) {
        // The text goes to every writer the context has.
        if (printer != null) {
            printer.printText(text);
        }
        if (csvWriter != null) {
            csvWriter.toIdentifier(text);
        }
        if (reportWriter != null) {
            reportWriter.writeString(text);
        }
    }

    public void setLabel(String text) {
        setValue(text);
    }

    public void selectTabs(String name, List<Tab> tabs) {
        select(name, tabs);
    }

    public void selectScopes(String name, List<NodeGroup> scopes) {
        select(name, scopes);
    }

    public void selectItems(String name, List<Record> records) {
        select(name, records);
    }

    /* A selection made under the name, or null when none was. */

    public List<Tab> tabsNamed(String name) {
        // containsKey tells a name never selected (null) from one whose selection holds nothing of
        // this type (an empty list).
        return selections.containsKey(name) ? selection(name, Tab.class) : null;
    }

    public List<NodeGroup> scopesNamed(String name) {
        return selections.containsKey(name) ? selection(name, NodeGroup.class) : null;
    }

    public List<Record> itemsNamed(String name) {
        return selections.containsKey(name) ? selection(name, Record.class) : null;
    }

    /* The things a command names by its attributes (ActionDispatcher, CommandHandler). */

    /** The tree item the command names by its key, else the one picked last in this context or the ones it runs in. */
    public TreeItem2 findHandle(String key) {
        // A null key falls back to the tree item picked last.
        return key == null ? lastPicked(TreeItem2.class) : ResourceHub.findItem(key);
    }

    /** The elements of the workspace's channels (the kinds an element is of), in their order. */
    public List<Element> getElements() {
        List<Element> elements = new ArrayList<>();
        for (Category kind : Element.KINDS) {
            // The elements follow the order of Element.KINDS, then each channel's own order.
            elements.addAll(session.getChannel(kind).getElements());
        }
        return elements;
    }

    /* What a command's item filter (see ItemFilter) reads: the workspace's modules, and those its attributes name. */

    /** The command's attribute that names page groups (titles parted by commas). */
    static final String GROUPS = "groups";
    /** The command's attribute that names the kind of tree a tree report is written on (log, phys ...). */
    static final String KIND = "kind";
    /** The command's attribute that names types (names parted by commas). */
    static final String TAGS = "tags";

    /** Every module of the workspace's pages. */
    public List<ModuleNode> allItems() {
        return session.getPages().getAllItems();
    }

    /** The module of the workspace's pages of the name, or null (and the name is reported as missing). */
    public ModuleNode findItem(String name) {
        return ErrorReporter.findItem(session, name);
    }

    /** The page groups that the command names, or null when it names none. */
    public List<Bookmark> ids() {
        String names = nameOf(GROUPS);
        if (names == null) {
            return null;
        }
        List<Bookmark> groups = new ArrayList<>();
        for (String name : Splitter.split(names, ',')) {
            // Names are trimmed and unknown groups are skipped. A named attribute therefore gives
            // a list, possibly empty, never null.
            Bookmark group = session.getPages().findGroup(name.trim());
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** The types that the command names, or null when it names none. */
    public List<TreeNode5> itemIds() {
        String names = nameOf(TAGS);
        if (names == null) {
            return null;
        }
        List<TreeNode5> tags = new ArrayList<>();
        for (String name : Splitter.split(names, ',')) {
            // Names are trimmed and unknown types are skipped, so the list may be empty.
            TreeNode5 tag = ErrorReporter.findTag(name.trim());
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /* What the reference lists (ReferenceTag) and the index of references (ReferenceIndexer) read. */

    /** The name of the records the command reads. */
    public String getRecordScope() {
        return nameOf(RECORDS);
    }

    /** The name of the groups the command reads. */
    public String getNodeScope() {
        return nameOf(SCOPES);
    }

    /** The records kept under the name; without a name, those picked in this context or the ones it runs in. */
    public List<Record> listRecords(String name) {
        return selection(name, Record.class);
    }

    /** The groups kept under the name; without a name, those picked in this context or the ones it runs in. */
    public List<NodeGroup> listNodes(String name) {
        return selection(name, NodeGroup.class);
    }

    /** The things of the kind kept under the name that the command's attribute gives, else those picked. */
    <T> List<T> listNamed(String attribute, Class<T> kind) {
        return selection(nameOf(attribute), kind);
    }

    /* The patterns an index writes its groups, records, tree items and entries by. */

    public String getKeyTemplate() {
        return scopePattern();
    }

    public String getIndexTemplate() {
        return recordPattern();
    }

    public String getItemTemplate() {
        return treeItemPattern();
    }

    public String getKindTemplate() {
        return pattern("entry");
    }

    private <T> T lastPicked(Class<T> kind) {
        for (ActionContext context = this; context != null; context = context.parent) {
            // Within a context the newest pick is found first, so a command's own pick shadows its
            // parent's.
            for (int i = context.picked.size() - 1; i >= 0; i--) {
                if (kind.isInstance(context.picked.get(i))) {
                    return kind.cast(context.picked.get(i));
                }
            }
        }
        return null;
    }
}
