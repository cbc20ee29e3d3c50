package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.io.IOException;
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Workspace {
    private final ArgList controller;
    private final Quantity listener;
    private final SelectionSet queue;
    private boolean suspended;
    private final NoticeManager importer;
    private final GroupRegistry clipboard;
    private String name;
    private String label;
    private final FilterState filterState;
    private final Compounder printer;
    private PreferencesEditor renderer;
    private ValueCache painter;
    private final Bundle tempestChannel;
    private final Bundle physChannel;
    private final Bundle logChannel;
    private final PriceTable monitor;
    private SettingsBlock options;
    private Indexer reader;
    private ItemSorter writer;
    private final AttributeMap events;
    private final ValueList stats;
    private final Context2 pages;
    private ProjectTreeModelBuilder sorter;
    private final ModifierRegistry sensors;
    private final CallGraph tasks;
    private WindowWatchdog worker;
    private String bit;
    private boolean dirty;
    private final ViewController view;
    private FileChooser2 source;
    private boolean readOnly;
    private FileSet current;
    private final CopyOptions filters;
    private final Map<NodeGroup, NodeVisitor> entries;
    private final Map<Catalog, Map<NodeGroup, CachingRule>> maps;
    private PageStore zones;
    private final Map<Category, ProfileStore> handlers;
    private final TargetRegistry links;
    private boolean locked;
    private final RenameMapper history;
    private final ToolbarModel buffers;
    private final AccessManager exporter;
    private final ConfigStore tree;
    private final Map<String, Catalog> sources;
    private final Set<String> seen;
    private SearchIndex indexer;
    private ReportIndex linker;
    private final Map<Category, GroupIndex> dataHandlers;
    private Boolean secureCache;
    private final CategoryGroup settings;
    private final TabList timers;
    private final CookieJar search;
    private final ModuleTree documents;
    private final SuppressionStore registry;
    private LayoutEngine reportBuilder;
    private RuleSet2 layout;
    private boolean modified;
    private String warning;
    private SolverFactory cache1;
    private CompilerFactory pool;
    private ChangeSet owner;
    private String description;
    private final Set<String> hidden;
    private final CategoryGroup tagGroup;
    private Tracker tracker;
    private static int depth;
    private static final String[] strings;

    public Workspace() {
        this.listener = new ZeroQuantity(this);
        this.queue = new SelectionSet();
        this.clipboard = new GroupRegistry(this);
        this.events = new AttributeMap();
        this.entries = new HashMap<>();
        this.maps = new HashMap<>();
        this.handlers = new HashMap<>();
        this.links = new TargetRegistry(this);
        this.locked = false;
        this.dataHandlers = new HashMap<>();
        this.tree = new ConfigStore(this);
        this.sources = new HashMap<>();
        this.seen = new HashSet<>();
        this.hidden = new HashSet<>();
        this.tagGroup = new CategoryGroup();
        this.label = "";
        this.setSuspended(true);
        this.view = new ViewController(this);
        this.settings = new CategoryGroup();
        this.timers = new TabList(this);
        this.source = new FileChooser2();
        this.options = new SettingsBlock(ConfigLoader3.getRegistry());
        this.history = new RenameMapper(this);
        this.printer = new Compounder(this);
        this.registry = new SuppressionStore();
        this.filters = new CopyOptions();
        this.controller = new ArgList(this);
        this.pages = new Context2(this);
        this.stats = new ValueList();
        this.sensors = new ModifierRegistry(this);
        this.monitor = new PriceTable(this);
        this.logChannel = new Bundle(Category.LOG, this);
        this.physChannel = new Bundle(Category.PHYS, this);
        this.tempestChannel = new Bundle(Category.TEMPEST, this);
        this.buffers = new ToolbarModel(this);
        this.documents = new ModuleTree(this);
        this.exporter = new AccessManager(this);
        this.importer = new NoticeManager(this);
        this.tasks = new CallGraph(this);
        this.search = new CookieJar(this);
        this.filterState = new FilterState(this);
        this.getPreferencesEditor().initDefaults();
        this.setSuspended(false);
    }

    public Workspace(DocumentHandler file, boolean readOnly, GraphicsConfiguration gc) throws ConnectionException {
        this();
        this.source = RecentFiles.open(file);
        if (!file.open(this, readOnly, gc)) {
            throw new ConnectionException();
        }
        this.pages.onInit();
        Collection vars = this.history.getNames();
        LogConsole.refreshMenuAndLog(LogLevel.INFO, new StringBuilder().append(TextUtil.localize(strings[28])).append(strings[34]).append(vars).toString());
    }

    public String getName2() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public void setName(String name) {
        if (name == null || name.isEmpty()) {
            return;
        }
        this.name = name;
        this.bit = null;
    }

    public void setLabel(String name) {
        if (name == null) {
            return;
        }
        this.label = name;
        this.bit = null;
    }

    public Context2 getPages() {
        return this.pages;
    }

    public ValueList getStats() {
        return this.stats;
    }

    public ModifierRegistry getSensors() {
        return this.sensors;
    }

    public PriceTable getMonitor() {
        return this.monitor;
    }

    public CategoryGroup getSettings() {
        return this.settings;
    }

    public TabList getTabs() {
        return this.timers;
    }

    /** The project's tabs, by the name that the report generator gives them (their count, the selected one). */
    public TabList getSelectionInfo() {
        return this.getTabs();
    }

    public ToolbarModel getBuffers() {
        return this.buffers;
    }

    public ModuleTree getDocuments() {
        return this.documents;
    }

    @Override
    public String toString() {
        if (this.bit == null) {
            this.bit = String.format(strings[5], new Object[]{this.name, this.label});
        }
        return this.bit;
    }

    public void showWarning(JFrame f) {
        if (this.warning == null || this.warning.isEmpty()) {
            return;
        }
        String title = String.format(strings[50], new Object[]{Display.getTitle(), Versions.getVersion()});
        JOptionPane.showMessageDialog(f, this.warning, title, JOptionPane.INFORMATION_MESSAGE, Display.getIcon());
    }

    public boolean confirmClose(GraphicsConfiguration gc) {
        if (!Workspace.isActive(this)) {
            return true;
        }
        if (this.readOnly) {
            return false;
        }
        if (Display.isEnterprise() || Display.isTrial()) {
            this.monitor.rebuild();
        }
        DocumentHandler doc = this.source.getSource();
        if (doc instanceof RemoteDocument) {
            RemoteDocument urlDoc = (RemoteDocument) doc;
            if (!this.name.equals(urlDoc.getDocumentName())) {
                boolean saved = this.openSource(1, gc);
                if (saved) {
                    urlDoc.deleteMarker(gc);
                }
                return saved;
            }
        }
        if (doc != null) {
            boolean saved = doc.save(this, gc);
            if (saved) {
                this.dirty = false;
                this.source = RecentFiles.open(doc);
                this.reloadSource(gc);
            }
            return saved;
        }
        if (!FeatureFlags.isFileSaveAllowed() || !FeatureFlags.isUrlSaveAllowed()) {
            if (FeatureFlags.isUrlSaveAllowed()) {
                return this.openSource(1, gc);
            }
            return this.openSource(0, gc);
        }
        Object[] choices = new Object[]{TextUtil.localize(strings[38]), TextUtil.localize(strings[19]), TextUtil.localize(strings[31])};
        int choice = JOptionPane.showOptionDialog(TextUtil.getDialogParent(gc), this.bit, TextUtil.localize(strings[0]), 1, 3, null, choices, choices[2]);
        if (choice == 0) {
            return this.openSource(0, gc);
        }
        if (choice == 1) {
            return this.openSource(1, gc);
        }
        return false;
    }

    public boolean openSource(int itemType, GraphicsConfiguration gc) {
        try {
            DocumentHandler doc = this.source.chooseSourceNamed(itemType, this.name, gc);
            if (doc == null) {
                return false;
            }
            if (Display.isEnterprise() || Display.isTrial()) {
                this.monitor.rebuild();
            }
            if (doc instanceof FileDocument) {
                FileDocument fileDoc = (FileDocument) doc;
                if (TextUtil.hasEnding(fileDoc.getFile().getName(), strings[43])) {
                    fileDoc.writeBackup(this);
                    return false;
                }
            }
            if (doc.promptForChanges(strings[37], gc) == 0) {
                return false;
            }
            this.readOnly = false;
            if (!doc.save(this, gc)) {
                return false;
            }
            this.dirty = false;
            this.source = RecentFiles.open(doc);
            this.reloadSource(gc);
            return true;
        } catch (IOException iox) {
            DialogReporter.reportError(this, strings[9], iox);
            return false;
        } catch (ConnectionException ex) {
            return false;
        }
    }

    public FileChooser2 getSourceHolder() {
        return this.source;
    }

    public DocumentHandler getCurrentSource() {
        return this.source.getSource();
    }

    public SettingsBlock getOptions() {
        return this.options;
    }

    public void setOptions(SettingsBlock options) {
        this.options = options;
    }

    public CandidateSolver getRenderer() {
        if (this.cache1 == null) {
            this.cache1 = new SolverFactory(this);
        }
        return this.cache1.getSolver();
    }

    public MultiScoreSource getRendererContext() {
        if (this.cache1 == null) {
            this.cache1 = new SolverFactory(this);
        }
        MultiScoreSource scores = this.cache1.getScoreSource();
        scores.refresh();
        return scores;
    }

    public CandidateSolver getPrinter() {
        if (this.pool == null) {
            this.pool = new CompilerFactory(this);
        }
        return this.pool.getCompiler();
    }

    public MultiScoreSource getPrinterContext() {
        if (this.pool == null) {
            this.pool = new CompilerFactory(this);
        }
        MultiScoreSource compiler = this.pool.getExtendedCompiler();
        compiler.refresh();
        return compiler;
    }

    /** Checks the links that windows make between the project's modules. */
    public LinkChecker getLinkChecker() {
        return new LinkChecker();
    }

    public ViewController getView() {
        return this.view;
    }

    public RenameMapper getHistory() {
        return this.history;
    }

    public void setOwner(FileSet current) {
        if (!Workspace.isActive(this)) {
            return;
        }
        this.current = current;
        if (current != null) {
            LogConsole.logFormatted(LogLevel.INFO, strings[22], this.getName2(), current.toString());
        }
    }

    public FileSet getOwner() {
        return this.current;
    }

    public FileSet getOwnerOrDefault() {
        if (this.current == null) {
            return ResourceHub.getTertiaryService();
        }
        return this.current;
    }

    public AccessManager getZones() {
        return this.exporter;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
        if (StringUtil.isEmpty(desc)) {
            this.description = null;
        }
    }

    public void setIssueIgnored(CatalogKey id, boolean ignore) {
        this.registry.setIssueIgnored(id, ignore);
    }

    public boolean isIssueEnabled(CatalogKey id) {
        return this.registry.isIssueEnabled(id);
    }

    public boolean shouldReport(CatalogKey smell) {
        return this.registry.shouldReport(smell);
    }

    public List<CatalogKey> getVisibleIssues() {
        return this.registry.getVisibleIssues();
    }

    public BitSet getIssueIdSet() {
        return this.registry.getIssueIdSet();
    }

    public void setCheckIgnored(TreeNode5 check, boolean ignore) {
        this.registry.setCheckIgnored(check, ignore);
    }

    public boolean isCheckEnabled(TreeNode5 check) {
        return this.registry.isCheckEnabled(check);
    }

    public boolean isCheckActive(TreeNode5 check) {
        return this.registry.isCheckActive(check);
    }

    public void setRuleIgnored(ThreatEntry var, boolean ignore) {
        this.registry.setRuleIgnored(var, ignore);
    }

    public boolean isRuleEnabled(ThreatEntry var) {
        return this.registry.isRuleEnabled(var);
    }

    public boolean isRuleAllowed(ThreatEntry rule) {
        int level = getDepth();
        if (rule == null) {
            return true;
        }
        if (this.isRuleEnabled(rule)) {
            return true;
        }
        Iterator iterator = rule.getChildren().iterator();
        while (iterator.hasNext()) {
            ThreatEntry child = (ThreatEntry) iterator.next();
            boolean isRuleAllowed = this.isRuleAllowed(child);
            if (level != 0) {
                return isRuleAllowed;
            }
            if (isRuleAllowed) {
                return true;
            }
            if (level != 0) {
                break;
            }
        }
        return false;
    }

    public List<ThreatEntry> getLinks() {
        return this.registry.getActiveRules();
    }

    public BitSet getLinkBits() {
        return this.registry.getActiveRuleIds();
    }

    public void setGroupIgnored(Footnote group, boolean ignore) {
        this.registry.setGroupIgnored(group, ignore);
    }

    public boolean isGroupEnabled(Footnote var) {
        return this.registry.isGroupEnabled(var);
    }

    public boolean isGroupActive(Footnote var) {
        return this.registry.isGroupActive(var);
    }

    void writeSettings(CompactXmlWriter out) {
        this.registry.writeSettings(out);
    }

    void readSettings(Node2 in) {
        this.registry.readSettings(in);
    }

    public void writeSkipped(CompactXmlWriter out) {
        this.registry.writeSkipped(out);
    }

    public ArgList getController() {
        return this.controller;
    }

    public PreferencesEditor getPreferencesEditor() {
        if (this.renderer == null) {
            this.renderer = new PreferencesEditor(this);
        }
        return this.renderer;
    }

    public Compounder getCompounder() {
        return this.printer;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public Indexer getIndexer() {
        if (this.reader == null) {
            this.reader = new Indexer(this);
        }
        return this.reader;
    }

    public ItemSorter getLinker() {
        if (this.writer == null) {
            this.writer = new ItemSorter(this);
        }
        return this.writer;
    }

    public void reloadSource(GraphicsConfiguration gc) {
        if (!Workspace.isActive(this)) {
            return;
        }
        DocumentHandler doc = this.source.getSource();
        if (doc != null) {
            doc.writeMarker(gc);
        }
    }

    public void saveSource(GraphicsConfiguration gc) {
        if (!Workspace.isActive(this)) {
            return;
        }
        DocumentHandler doc = this.source.getSource();
        if (doc != null) {
            doc.deleteMarker(gc);
        }
    }

    public LayoutEngine getReport() {
        if (this.reportBuilder == null) {
            this.reportBuilder = new LayoutEngine(this);
        }
        return this.reportBuilder;
    }

    public CallGraph getTasks() {
        return this.tasks;
    }

    public CopyOptions getFiltersHolder() {
        return this.filters;
    }

    public NoticeManager getImporter() {
        return this.importer;
    }

    public void setEditing(boolean value) {
        this.modified = value;
        this.view.update();
        this.setReadOnly(value);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        this.view.update();
    }

    public boolean isUnmodified() {
        return this.modified;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /** Whether the project is open for changes. */
    public boolean isEditable() {
        return Workspace.isActive(this);
    }

    public boolean isLocked() {
        return this.locked;
    }

    /** The tags that the project's items may carry. */
    public CategoryGroup getReader() {
        return this.tagGroup;
    }

    public void markDirty() {
        this.dirty = true;
    }

    public void reset() {
        this.markDirty();
        this.closeAll();
        this.saveAll();
        this.flushAll();
        this.clearAll();
    }

    private void closeAll() {
        if (this.tasks != null) {
            this.tasks.invalidate();
        }
        Iterator iterator = this.pages.getAllItems().iterator();
        while (iterator.hasNext()) {
            ModuleNode tab = (ModuleNode) iterator.next();
            tab.clearResolvedLinks();
        }
        this.clearAll();
    }

    public void saveAll() {
        if (this.documents == null) {
            return;
        }
        Iterator iterator = this.documents.flatten().iterator();
        while (iterator.hasNext()) {
            NodeGroup group = (NodeGroup) iterator.next();
            group.clearAll();
        }
    }

    public void flushAll() {
        this.pages.reset();
    }

    public void clearAll() {
        this.monitor.resetRebuildFlag();
        this.clearDocuments();
    }

    public void clearDocuments() {
        if (this.cache1 != null || this.pool != null) {
            LogConsole.logFormatted(LogLevel.INFO, strings[40], TextUtil.localize(strings[20]));
        }
        this.cache1 = null;
        this.pool = null;
        this.clearResolvedCaches();
    }

    public void clearResolvedCaches() {
        if (this.getDocuments() == null) {
            return;
        }
        Iterator iterator = this.getDocuments().flatten().iterator();
        while (iterator.hasNext()) {
            NodeGroup group = (NodeGroup) iterator.next();
            group.clearResolvedCache();
        }
    }

    public void reload() {
        this.clearDocuments();
    }

    public void clearEntries() {
        if (!this.entries.isEmpty()) {
            LogConsole.logFormatted(LogLevel.INFO, strings[44], TextUtil.localize(strings[10]));
        }
        this.entries.clear();
        this.maps.clear();
        if (this.cache1 != null) {
            this.cache1.clear();
        }
        if (this.pool != null) {
            this.pool.clear();
        }
    }

    public Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = new Tracker(this);
        }
        return this.tracker;
    }

    public PageStore getTrackerHolder() {
        if (this.zones == null) {
            this.zones = new PageStore(this);
        }
        return this.zones;
    }

    public ProfileStore getChannelWriter(Category type) {
        ProfileStore store = this.handlers.get(type);
        if (store == null) {
            store = new ProfileStore(this, type);
            this.handlers.put(type, store);
        }
        return store;
    }

    public boolean addDocument(NodeGroup db) {
        if (db == null) {
            return false;
        }
        if (db.isRoot()) {
            return this.links.contains(db);
        }
        return this.documents.contains2(db);
    }

    public boolean containsTab(ModuleNode tab) {
        if (tab == null) {
            return false;
        }
        return this.pages.containsItem(tab);
    }

    public NodeGroup findDocument(String name) {
        NodeGroup res = this.documents.findByName(name);
        if (res != null) {
            return res;
        }
        return this.findHandlerByName(name);
    }

    public void registerHandler(TerminalNode line) {
        this.links.register(line);
    }

    public TerminalNode getHandler(ModuleNode tab) {
        return this.links.find(tab);
    }

    public TerminalNode findHandler(ModuleNode tab) {
        return this.links.getOrCreate(tab);
    }

    public void putHandler(ModuleNode tab, TerminalNode handler) {
        this.links.bind(tab, handler);
    }

    public TerminalNode findHandlerByName(String path) {
        return this.links.findByName(path);
    }

    public Collection<? extends NodeGroup> getHandlers() {
        return this.links.allTargets();
    }

    public void switchDocument(NodeGroup from, boolean clear, boolean copy) {
        int flag = getFlag();
        if (from == this.documents.getRoot()) {
            return;
        }
        NodeGroup to = from.getParent();
        if (to == null) {
            to = this.getDocuments().getRoot();
        }
        List tabs = new ArrayList<>(from.getParentLinks());
        done: {
            moved: {
                if (clear) {
                    for (ModuleNode tab : (List<ModuleNode>) tabs) {
                        tab.detach();
                        tab.delete();
                        if (flag == 0) {
                            break done;
                        }
                        if (flag == 0) {
                            break;
                        }
                    }
                    if (flag != 0) {
                        break moved;
                    }
                }
                for (ModuleNode tab : (List<ModuleNode>) tabs) {
                    tab.setProfile(to);
                    if (flag == 0) {
                        break done;
                    }
                    if (flag == 0) {
                        break;
                    }
                }
            }
            this.reset();
        }
        if (copy) {
            this.getHistory().mapClass(from);
            this.getZones().keepGroup(from);
            if (flag != 0) {
                this.getDocuments().removeNode(from);
                return;
            }
        }
        this.getHistory().unmapClass(from);
        this.getZones().dropGroup(from);
        Iterator iterator2 = ResourceHub.getCachedItems().iterator();
        while (iterator2.hasNext()) {
            TreeItem2 node = (TreeItem2) iterator2.next();
            FlaggedViewportNode sourceView = from.getMethodView(node);
            FlaggedViewportNode targetView = to.getMethodView(node);
            if (flag == 0) {
                return;
            }
            if (sourceView.isInactive()) {
                targetView.deactivate();
            }
            ItemSet items = node.resolveStyle(from);
            if (items != null && (!items.isEmpty() || flag == 0)) {
                ItemSet targetItems = node.resolveStyle(to);
                if (targetItems == null || targetItems.isEmpty()) {
                    node.attach(to, items);
                    if (flag == 0) {
                        targetItems.addAll(items);
                    }
                } else {
                    targetItems.addAll(items);
                }
                if (flag == 0) {
                    break;
                }
            }
        }
        this.getDocuments().removeNode(from);
    }

    public void setChangeOwner(ChangeSet owner) {
        this.owner = owner;
    }

    public ConfigStore getTreeHolder() {
        return this.tree;
    }

    public Collection<Catalog> getSourceList() {
        int level = getDepth();
        Iterator iterator = Catalog.getAllCatalogs().iterator();
        while (iterator.hasNext()) {
            Catalog catalog = (Catalog) iterator.next();
            if (level != 0) {
                break;
            }
            this.registerSource(catalog);
        }
        return this.sources.values();
    }

    public Collection<Catalog> getVisibleSources() {
        int level = getDepth();
        ArrayList res = new ArrayList();
        Iterator iterator = this.getSourceList().iterator();
        while (iterator.hasNext()) {
            Catalog catalog = (Catalog) iterator.next();
            if (this.tree.isDefined(catalog)) {
                res.add(catalog);
            }
            if (level != 0) {
                break;
            }
        }
        return res;
    }

    public Catalog addSource(Catalog ast) {
        int level = getDepth();
        if (ast == null) {
            return null;
        }
        Catalog res = this.findSource(ast.getName());
        if (res == null) {
            if (ast.isOrphan()) {
                res = new Catalog(this, ast);
                if (level != 0) {
                    res = ast;
                }
            } else {
                res = ast;
            }
            this.sources.put(ast.getName(), res);
        }
        return res;
    }

    public Catalog findSource(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Catalog src = this.sources.get(name);
        this.markSeen(name, src);
        if (src != null) {
            return src;
        }
        src = Catalog.findByAlias(name);
        if (src == null) {
            src = ConfirmedSession.open(this, name);
        }
        this.registerSource(src);
        return this.sources.get(name);
    }

    private void markSeen(String key, Catalog src) {
        if (src == null) {
            return;
        }
        if (!(src instanceof ConfirmedSession)) {
            return;
        }
        if (!this.seen.add(src.getName())) {
            return;
        }
    }

    public void registerSource(Catalog src) {
        int level = getDepth();
        if (src == null) {
            return;
        }
        String name = src.getName();
        if (this.sources.containsKey(name)) {
            return;
        }
        if (src instanceof ConfirmedSession) {
            this.sources.put(name, src);
            if (level == 0) {
                return;
            }
        }
        this.sources.put(name, new Catalog(this, src));
    }

    public boolean isSourceVisible(Catalog src) {
        return this.tree.isDefined(src);
    }

    public CachingRule getRenderedSource(Catalog src, NodeGroup dbo) {
        Map bySource = this.maps.get(src);
        if (bySource == null) {
            bySource = new HashMap();
            this.maps.put(src, bySource);
        }
        CachingRule rule = (CachingRule) bySource.get(dbo);
        if (rule == null) {
            EntryView view = EntryView.create(dbo, src);
            rule = new CachingRule(view);
            bySource.put(dbo, rule);
        }
        return rule;
    }

    public RuleContext getOrCreateHolder(NodeGroup db, Catalog src) {
        return this.getRenderer().getOrCreateHolder(db, src);
    }

    public List<NodeGroup> getDocumentList() {
        return this.documents.flatten();
    }

    public List<NodeGroup> getAllDocuments() {
        List res = new ArrayList(this.documents.flatten());
        res.addAll(this.getHandlers());
        return res;
    }

    public GroupIndex getChannelState(Category type) {
        GroupIndex state = this.dataHandlers.get(type);
        if (state == null) {
            state = new GroupIndex(this, type);
            this.dataHandlers.put(type, state);
        }
        return state;
    }

    public SearchIndex getIndexerHolder() {
        if (this.indexer == null) {
            this.indexer = new SearchIndex(this);
        }
        return this.indexer;
    }

    public ReportIndex getLinkerHolder() {
        if (this.linker == null) {
            this.linker = new ReportIndex(this);
        }
        return this.linker;
    }

    public boolean isAllowed(String path) {
        DebugLog.logPair(strings[16], Boolean.valueOf(!this.hidden.contains(path)));
        return !this.hidden.contains(path);
    }

    public void setAllowed(String var, boolean allowed) {
        int flag = getFlag();
        if (allowed) {
            this.hidden.remove(var);
            if (flag != 0) {
                return;
            }
        }
        this.hidden.add(var);
    }

    public static void setDepth(int value) {
        Workspace.depth = value;
    }

    public static int getDepth() {
        return Workspace.depth;
    }

    // 1 while the depth is zero, otherwise 0.
    public static int getFlag() {
        return (Workspace.getDepth() == 0) ? 1 : 0;
    }

    public static boolean isActive(Workspace app) {
        if (app == null) {
            return true;
        }
        if (app.isSuspended()) {
            return true;
        }
        if (app.secureCache == null) {
            app.secureCache = (!Display.isUnlicensed() && !app.isReadOnly() && !app.isUnmodified());
        }
        return app.secureCache;
    }

    public Measure getCachedMeasure(ModuleNode tab, ThreatEntry rule, Record thread) {
        if (this.painter == null && this.filterState.isLocked()) {
            return null;
        }
        if (this.painter == null) {
            this.painter = new ValueCache(this);
        }
        return this.painter.get(tab, rule, thread);
    }

    public void putCachedMeasure(ModuleNode tab, ThreatEntry rule, Record thread, Measure measure) {
        if (tab == null || rule == null) {
            return;
        }
        if (thread != null && measure != null) {
            if (this.painter == null) {
                this.painter = new ValueCache(this);
            }
            this.painter.put(tab, rule, thread, measure);
        }
    }

    public FilterState getSorter() {
        return this.filterState;
    }

    public ProjectTreeModelBuilder getWorker() {
        if (this.sorter == null) {
            this.sorter = new ProjectTreeModelBuilder(this);
        }
        return this.sorter;
    }

    public Quantity getUndoManager() {
        return this.listener;
    }

    public AttributeMap getEvents() {
        return this.events;
    }

    public void resetWorker() {
        this.sorter = null;
    }

    public boolean isPrimaryMode() {
        return this.getPreferencesEditor().getMode() == 1;
    }

    public boolean isSecondaryMode() {
        return this.getPreferencesEditor().getMode() == 2;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public GroupRegistry getPainter() {
        return this.clipboard;
    }

    public void enable() {
        FlaggedViewportNode.resetAll(this);
        FlaggedSourceNode.resetAll(this);
        this.exporter.enable();
        this.timers.updateAll();
    }

    public void disable() {
        FlaggedViewportNode.commitAll(this);
        FlaggedSourceNode.commitAll(this);
        this.exporter.disable();
        this.timers.markAllModified();
    }

    public void refresh() {
        FlaggedViewportNode.restoreAll(this);
        FlaggedSourceNode.restoreAll(this);
        this.exporter.refresh();
        this.timers.resetAll();
    }

    public void open() {
        if (!WindowStack.hasWindows(this)) {
            return;
        }
        if (this.worker == null) {
            (this.worker = new WindowWatchdog(null)).start();
        }
        Window f = WindowStack.getActiveWindow(this);
        this.worker.setWindow(f);
        this.worker.markActive();
    }

    public void clearQueue() {
        try {
            this.queue.clear();
        } catch (Exception ex) {
        }
    }

    public SelectionSet getQueue() {
        int flag = getFlag();
        if (this.queue.isSelectionEmpty()) {
            if (this.getDocuments() == null) {
                return this.queue;
            }
            groups: for (NodeGroup db : this.getDocuments().flatten()) {
                Iterator iterator2 = db.getOwnItems().iterator();
                while (true) {
                    if (iterator2.hasNext()) {
                        TreeNode5 item = (TreeNode5) iterator2.next();
                        this.queue.add(item);
                        if (flag == 0) {
                            break;
                        }
                        if (flag != 0) {
                            continue;
                        }
                    }
                    if (flag == 0) {
                        break groups;
                    }
                    break;
                }
            }
        }
        return this.queue;
    }

    public DocumentModel getDocumentModel() {
        return this.documents.getModel();
    }

    public boolean hasChannel(Category type) {
        final TreeNode5 check = ResourceHub.resolveForKind(type);
        if (check == null) {
            return false;
        }
        return this.getQueue().isInClosure(check);
    }

    public Bundle getChannel(Category type) {
        switch (type) {
            case LOG: {
                return this.logChannel;
            }
            case PHYS: {
                return this.physChannel;
            }
            case TEMPEST: {
                return this.tempestChannel;
            }
            default: {
                return null;
            }
        }
    }

    public RuleSet2 getLayout() {
        if (this.layout == null) {
            this.layout = new RuleSet2(this);
        }
        return this.layout;
    }

    public void buildWarning(String reason, String msg, String issue, String client, String implVersion, String specVersion) {
        LogConsole.logFormatted(LogLevel.INFO, strings[21], client, implVersion);
        LogConsole.logFormatted(LogLevel.INFO, strings[17], specVersion);
        StringBuilder sb = new StringBuilder();
        sb.append(strings[15]).append(strings[39]);
        int level = getDepth();
        sb.append(strings[29]);
        sb.append(String.format(strings[26], PreferenceStore.getStoredIntSetting(), PreferenceStore.getStoredStringSetting()));
        sb.append(strings[32]);
        sb.append(strings[12]);
        sb.append(strings[25]);
        sb.append(strings[47]);
        sb.append(String.format(strings[3], this.name, this.label));
        if (issue != null) {
            sb.append(String.format(strings[30], Long.parseLong(issue)));
        }
        sb.append(strings[23]);
        int secs = TextUtil.getRuntimeVersion();
        sb.append(String.format(strings[24], secs / 100, secs % 100)).append(strings[7]);
        if (reason != null) {
            sb.append(String.format(strings[8], TextUtil.localize(strings[49])));
            sb.append(strings[2]);
            reasonBlock: {
                if (StringUtil.isEmpty(msg)) {
                    sb.append(String.format(strings[35], reason));
                    if (level == 0) {
                        break reasonBlock;
                    }
                    TextUtil.mark(new TextUtil[1]);
                }
                sb.append(String.format(strings[48], ResourceHub.getDisplayLabel()));
                sb.append(String.format(strings[48], msg));
                String currentName = ResourceHub.getCurrentName();
                if (currentName != null && !msg.equalsIgnoreCase(currentName)) {
                    sb.append(String.format(strings[11], TextUtil.localize(strings[42]), currentName));
                }
            }
            sb.append(strings[14]).append(strings[7]).append(strings[7]);
        }
        if (StringUtil.isEmpty(implVersion)) {
            implVersion = Versions.getVersion();
        }
        sb.append(String.format(strings[33], TextUtil.localize(strings[41]))).append(strings[6]);
        if (client == null) {
            client = Display.getTitle();
        }
        if (implVersion == null) {
            implVersion = Versions.getVersion();
        }
        if (client.equals(Display.getTitle()) && implVersion.equalsIgnoreCase(Versions.getVersion())) {
            sb.append(String.format(strings[45], client, implVersion));
            if (level != 0) {
                sb.append(String.format(strings[48], String.format(strings[18], client, implVersion)));
                sb.append(String.format(strings[27], TextUtil.localize(strings[4]), String.format(strings[18], Display.getTitle(), Versions.getVersion())));
            }
        } else {
            sb.append(String.format(strings[48], String.format(strings[18], client, implVersion)));
            sb.append(String.format(strings[27], TextUtil.localize(strings[4]), String.format(strings[18], Display.getTitle(), Versions.getVersion())));
        }
        sb.append(strings[1]).append(strings[7]).append(strings[7]);
        String appStatus = TextUtil.getStatus();
        if (StringUtil.isEmpty(specVersion)) {
            specVersion = appStatus;
        }
        sb.append(String.format(strings[33], TextUtil.localize(strings[36]))).append(strings[6]);
        if (specVersion.equals(appStatus)) {
            sb.append(String.format(strings[48], specVersion));
            if (level != 0) {
                sb.append(String.format(strings[48], specVersion));
                sb.append(String.format(strings[27], TextUtil.localize(strings[4]), appStatus));
            }
        } else {
            sb.append(String.format(strings[48], specVersion));
            sb.append(String.format(strings[27], TextUtil.localize(strings[4]), appStatus));
        }
        sb.append(strings[1]).append(strings[7]).append(strings[7]);
        sb.append(String.format(strings[33], TextUtil.localize(strings[46]))).append(strings[6]);
        FileSet latest = ResourceHub.getTertiaryService();
        if (this.owner == null || !latest.hasChanged(this.owner)) {
            sb.append(String.format(strings[48], latest));
            if (level != 0) {
                sb.append(String.format(strings[48], this.owner));
                sb.append(String.format(strings[27], TextUtil.localize(strings[4]), latest));
            }
        } else {
            sb.append(String.format(strings[48], this.owner));
            sb.append(String.format(strings[27], TextUtil.localize(strings[4]), latest));
        }
        sb.append(strings[1]).append(strings[7]);
        sb.append(strings[13]);
        this.warning = sb.toString();
    }

    public CookieJar getSearchResults() {
        return this.search;
    }

    static {
        // Decodes the string table used by this class.
        String[] pool = new String[51];
        Arrays.fill(pool, "");
        int poolIndex = 0;
        String dataPool = "";
        int dataLength = ""
                .length();
        setDepth(0);
        char counter = '\u0004';
        int dataIndex = -1;
        decode: while (dataLength > 0) {
            int key = 57;
            dataIndex++;
            String chunk = dataPool.substring(dataIndex, dataIndex + counter);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int finished;
                if (charCount <= 1) {
                    finished = 0;
                } else {
                    finished = 1;
                }
                while (true) {
                    if (finished != 0) {
                        int pendingLimit = limit;
                        char[] pendingBuffer = buffer;
                        int pendingKey = currentKey;
                        limit = pendingLimit;
                        if (pendingLimit <= position) {
                            String literal = new String(buffer).intern();
                            int literalLimit = limit;
                            switch (currentMode) {
                                case 0:
                                    pool[poolIndex++] = literal;
                                    if ((dataIndex += counter) < dataLength) {
                                        counter = dataPool.charAt(dataIndex);
                                        break;
                                    }
                                    break decode;
                                default:
                                    pool[poolIndex++] = literal;
                                    if ((dataIndex += counter) < dataLength) {
                                        counter = dataPool.charAt(dataIndex);
                                        continue decode;
                                    }
                                    dataPool = "";
                                    dataLength = "".length();
                                    counter = '\u0007';
                                    dataIndex = -1;
                                    break;
                            }
                            key = 96;
                            dataIndex++;
                            chunk = dataPool.substring(dataIndex, dataIndex + counter);
                            mode = 0;
                            break;
                        }
                        finished = 0;
                        continue;
                    }
                    int stepKey = currentKey;
                    char[] target = buffer;
                    int targetIndex = position;
                    while (true) {
                        char[] output = target;
                        int outputIndex = targetIndex;
                        int mixKey = stepKey;
                        char original = target[targetIndex];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 24;
                                break;
                            case 1:
                                salt = 103;
                                break;
                            case 2:
                                salt = 32;
                                break;
                            case 3:
                                salt = 36;
                                break;
                            case 4:
                                salt = 5;
                                break;
                            case 5:
                                salt = 125;
                                break;
                            default:
                                salt = 82;
                                break;
                        }
                        output[outputIndex] = (char) (original ^ (mixKey ^ salt));
                        position++;
                        if (currentKey != 0) {
                            finished = 1;
                            break;
                        }
                        stepKey = currentKey;
                        target = buffer;
                        targetIndex = currentKey;
                    }
                }
            }
        }
        strings = pool;
    }
}
