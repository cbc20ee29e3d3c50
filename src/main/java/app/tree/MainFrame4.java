package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Frame with the module tree on the left and the catalog tree on the right.
 */
public final class MainFrame4 {

    private final JFrame frame;
    private final Workspace context;
    private final Callback listener;
    private final String title;
    private final boolean offline;

    private final PriceTable store;

    private final JSplitPane splitPane;

    // Left side (module tree)
    private FilterableTree leftTree;
    private DefaultTreeModel leftModel;
    private final Map<Object, DefaultMutableTreeNode> leftNodes = new HashMap<>();
    private ToolbarPanel leftDock;

    // Right side (threat catalog tree)
    private FilterableTree rightTree;
    private ToolbarPanel rightDock;
    private final Map<Object, DefaultMutableTreeNode> rightNodes = new HashMap<>();

    private final Navigator history = new Navigator();
    private final Set<ModuleNode> selectedOwners = new HashSet<>();
    private final Set<ThreatEntry> selectedItems = new HashSet<>();

    private Map<ModuleNode, Collection<FlagSnapshot>> ownerIndex;

    private final long baseline;

    private final boolean locked;
    private final boolean hidden;
    private final boolean editable;

    private static final String[] labels;

    // Decodes the string table.
    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\f';
        int pos = -1;
        outer: while (dataLength > 0) {
            int key = 31;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int unusedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = keyValue;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitSnapshot = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0005';
                                    pos = -1;
                                    break;
                            }
                            key = 101;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int xorSource = keyValue;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char[] targetChars = target;
                        int slot = position;
                        int xorKey = xorSource;
                        char ch = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 81;
                                break;
                            case 1:
                                mask = 119;
                                break;
                            case 2:
                                mask = 69;
                                break;
                            case 3:
                                mask = 103;
                                break;
                            case 4:
                                mask = 28;
                                break;
                            case 5:
                                mask = 60;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        targetChars[slot] = (char) (ch ^ (xorKey ^ mask));
                        index++;
                        if (keyValue != 0) {
                            ready = 1;
                            break;
                        }
                        xorSource = keyValue;
                        target = buffer;
                        position = keyValue;
                    }
                }
            }
        }
        labels = decoded;
    }

    public MainFrame4(Workspace context, Callback listener, String title, GraphicsConfiguration configuration) {
        this.listener = listener;
        this.context = context;
        this.offline = !Workspace.isActive(context);
        this.store = context.getMonitor();
        this.locked = context.getPreferencesEditor().isLocked();
        this.hidden = context.getPreferencesEditor().isHidden();
        this.editable = !locked;
        if (locked || hidden) store.rebuild();
        store.refresh();
        this.baseline = store.getVersion();
        this.title = title;

        frame = TextUtil.createFrame(this.title, configuration);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new FilterDialogCloseListener(this, null));

        Container pane = frame.getContentPane();

        JMenuBar menu = new JMenuBar();
        frame.setJMenuBar(menu);

        JMenu fileMenu = new JMenu(labels[5]);
        menu.add(fileMenu);
        fileMenu.add(new OpenAction(this));
        fileMenu.add(new ExitAction(this));

        Box left = buildLeftPanel(context);
        Box right = buildRightPanel(context);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        pane.add(splitPane, TextUtil.place(labels[4]));

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        if (!offline) {
            toolbar.add(Box.createHorizontalGlue());

            UndoAction undo = new UndoAction(this);
            RedoAction redo = new RedoAction(this);
            history.setActions(undo, redo);
            toolbar.add(undo);
            toolbar.add(redo);
            toolbar.add(Box.createHorizontalStrut(10));

            toolbar.add(new NewAction(this));
            toolbar.add(new RefreshAction(this));
        }

        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(context.getView());

        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(new HelpAction(this));
        toolbar.add(ButtonFactory.create(labels[8], labels[9]));
        toolbar.add(new DelegatingAction(this));
        pane.add(toolbar, TextUtil.place(labels[2]));

        Flags.install(frame);
        splitPane.setDividerLocation(frame.getWidth() / 2);
        WindowStack.push(context, frame);
    }

    private Box buildLeftPanel(Workspace context) {

        DefaultMutableTreeNode root = TreeBuilder2.buildTree(context);

        leftTree = new FilterableTree(context, root);
        leftTree.setCellRenderer(new ItemCellRenderer(context));
        leftTree.registerRenderer(ModuleNode.class, new TreeNodeRenderer6());
        leftTree.setNodeFilter(new ClassNodeFilter(FlagSnapshot.class, TreeItem5.class));
        leftTree.addMouseListener(new MouseHandler(this, null));
        leftModel = (DefaultTreeModel) leftTree.getModel();
        indexLeftNodes();
        if (!offline && editable) KeyShortcuts.bindKeys(leftTree, new RefreshAction(this));

        CollapsibleArea treeBar = new CollapsibleArea(1, 1);
        treeBar.setMaximumSize(treeBar.getPreferredSize());
        JCheckBox briefMode = new JCheckBox(labels[7]);
        TreeActionListener listener = new TreeActionListener(treeBar, leftTree, null, briefMode);
        treeBar.addListener(listener);
        briefMode.addItemListener(listener);
        treeBar.setLevel(2);

        Box panel = Box.createVerticalBox();
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(treeBar);
        toolbar.add(briefMode);
        toolbar.add(Box.createHorizontalGlue());
        panel.add(toolbar);
        panel.add(new JScrollPane(leftTree));

        if (splitPane != null) {
            int pos = splitPane.getDividerLocation();
            splitPane.setLeftComponent(panel);
            SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(pos));
        }

        leftDock = new ToolbarPanel(panel, leftTree, TextUtil.localize(labels[1]), frame);
        return panel;
    }

    private Box buildRightPanel(Workspace context) {
        DefaultMutableTreeNode root = buildTreeRoot();
        rightTree = new FilterableTree(context, root);
        rightTree.addMouseListener(new ItemMouseListener(rightTree));
        rightTree.setCellRenderer(new ItemCellRenderer(context));

        CollapsibleArea treeBar = new CollapsibleArea(1, 1);
        treeBar.setMaximumSize(treeBar.getPreferredSize());
        treeBar.addListener(new TreeActionListener(treeBar, rightTree));
        indexRightNodes();

        Box panel = Box.createVerticalBox();
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(treeBar);
        bar.add(Box.createHorizontalGlue());
        SearchAction searchAction = new SearchAction(this);
        bar.add(searchAction);
        panel.add(bar);
        panel.add(new JScrollPane(rightTree));

        rightDock = new ToolbarPanel(panel, rightTree, TextUtil.localize(labels[3]), frame);
        return panel;
    }

    private void indexLeftNodes() {
        boolean isForest = CatalogItemBase.getFlag();
        try {
            Enumeration nodes = ((DefaultMutableTreeNode) leftModel.getRoot())
                    .preorderEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                Object data = node.getUserObject();
                if (isForest && data instanceof Bookmark) {
                    leftNodes.put(data, node);
                } else if (isForest && data instanceof ModuleNode) {
                    leftNodes.put(data, node);
                } else if (isForest && data instanceof ThreatEntry) {
                    leftNodes.put(data, node);
                } else if (isForest && data instanceof TreeItem5) {
                    TreeItem5 item = (TreeItem5) data;
                    if (item.getCell() != null) leftNodes.put(item.getCell(), node);
                    if (item.getReference() != null) leftNodes.put(item.getReference(), node);
                }
            }
        } catch (Exception e) {
            DialogReporter.reportError(labels[0], e);
        }
    }

    private void indexRightNodes() {
        boolean single = CatalogItemBase.isUnflagged();
        try {
            Enumeration nodes = ((DefaultMutableTreeNode) rightTree.getModel().getRoot())
                    .preorderEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                Object data = node.getUserObject();
                if (single) return;
                if (data instanceof ThreatEntry) rightNodes.put(data, node);
            }
        } catch (Exception e) {
            DialogReporter.reportError(labels[6], e);
        }
    }

    private void selectLeft(Object data) {
        selectNode(leftTree, leftNodes, data);
    }

    private void selectRight(Object data) {
        selectNode(rightTree, rightNodes, data);
    }

    private void selectNode(FilterableTree tree, Map<Object, DefaultMutableTreeNode> nodes, Object data) {
        DefaultMutableTreeNode node = nodes.get(data);
        if (node == null) return;
        TreePath path = new TreePath(node.getPath());
        tree.addSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    private DefaultMutableTreeNode buildTreeRoot() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ThreatCatalog.label);
        boolean single = CatalogItemBase.isUnflagged();
        for (ThreatEntry entry : ThreatCatalog.getTopLevelEntries()) {
            if (context.isRuleAllowed(entry)) root.add(buildBranch(entry));
            if (single) break;
        }
        return root;
    }

    private DefaultMutableTreeNode buildBranch(ThreatEntry entry) {
        boolean singleNode = CatalogItemBase.getFlag();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
        for (ThreatEntry child : entry.getChildren()) {
            if (context.isRuleAllowed(child)) node.add(buildBranch(child));
            if (!singleNode) break;
        }
        return node;
    }

    private void loadChildren(ModuleNode module) {
        if (!module.isEnabled()) return;
        if (module.isTransient()) return;
        if (module.hasChildrenList()) return;

        store.syncModel(ownerIndex(), history, null);
    }

    private Map<ModuleNode, Collection<FlagSnapshot>> ownerIndex() {
        if (ownerIndex == null) ownerIndex = store.computeAll((FileSet) null);
        return ownerIndex;
    }

    private void attachItem(ModuleNode module, ThreatEntry entry) {

        boolean single = CatalogItemBase.isUnflagged();

        if (entry.isEnabled()) return;
        if (!module.isEnabled()) return;
        if (module.isTransient()) return;
        if (module.hasChildrenList()) return;
        if (!module.canEdit()) return;
        if (!editable) return;

        if (hasChildFor(module, entry)) return;

        module.setManual(entry);

        UndoStep undo = new UndoStepImpl(this, store, module, entry);
        history.addItem(undo);
        undo.begin();

        FlagSnapshot item = findItem(module, entry);
        if (item == null) {
            store.addIfValid(new FlagSnapshot(module, entry));
            if (single) {
                store.addIfValid(item);
            }
        } else {
            store.addIfValid(item);
        }
        undo.end();

        insertNode(module, entry);
    }

    private boolean hasChildFor(ModuleNode module, ThreatEntry entry) { // whether module already has a child node for the given entry
        boolean singleNode = CatalogItemBase.isUnflagged();
        DefaultMutableTreeNode node = leftTree.findNode(module);
        int total = node.getChildCount();
        for (int i = 0; i < total; i++) {
            Object child = ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
            boolean itemNode = child instanceof TreeItem5;
            if (singleNode) return itemNode;
            if (itemNode) {
                TreeItem5 item = (TreeItem5) child;
                if (item.getCell() != null && item.getCell().getKey() == entry) return true;
            }
            if (child instanceof FlagSnapshot && ((FlagSnapshot) child).getKey() == entry) return true;
            if (child instanceof ThreatEntry && (ThreatEntry) child == entry) return true;
            if (singleNode) break;
        }
        return false;
    }

    private FlagSnapshot findItem(ModuleNode module, ThreatEntry entry) {
        boolean singleNode = CatalogItemBase.getFlag();
        Collection<FlagSnapshot> items = ownerIndex().get(module);
        for (FlagSnapshot item : items) {
            if (item.getKey() == entry) return item;
            if (!singleNode) break;
        }
        return null;
    }

    private void insertNode(ModuleNode module, ThreatEntry entry) { // insert an item node under the module node
        boolean perChildSearch = CatalogItemBase.getFlag();
        if (!module.isEnabled()) return;
        if (module.isTransient()) return;
        if (!editable) return;

        FlagSnapshot item = store.find(module, entry);
        if (item == null) return;

        DefaultMutableTreeNode node = leftTree.findNode(module);
        if (node == null) return;

        int total = node.getChildCount();

        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(new TreeItem5(item));

        List<ThreatEntry> flatList = ThreatCatalog.getFlatEntries();
        int position = flatList.indexOf(entry); // position in the flat catalog list
        int i = 0;
        while (perChildSearch && i < total && i < position) {
            ThreatEntry sib = itemOf(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).getKey();
            int index = flatList.indexOf(sib);
            if (index == position) {
                i = -1; // already in tree
                break;
            }
            if (index > position) break;
            i++;
        }

        if (i >= 0) leftModel.insertNodeInto(treeNode, node, i);
    }

    private void removeItem(DefaultMutableTreeNode node, FlagSnapshot item) { // remove from the store and from the left tree model
        if (item == null) return;

        ModuleNode module = item.getOwner();
        ThreatEntry entry = item.getKey();

        if (!module.isEnabled()) return;
        if (!editable) return;

        detachNode(node, item);

        UndoStep undo = new UndoStepImpl(this, store, module, entry);
        history.addItem(undo);
        undo.begin();
        store.remove(module, entry);
        undo.end();

        module.setOff(entry);
    }

    private void detachNode(DefaultMutableTreeNode node, FlagSnapshot item) {
        if (item == null) return;
        if (!item.getOwner().isEnabled()) return;
        if (!editable) return;
        leftModel.removeNodeFromParent(node);
    }

    private void replaceItem(ModuleNode module, ThreatEntry entry) { // module, catalog entry
        if (entry.isEnabled()) return;
        if (!module.isEnabled()) return;
        if (!editable) return;
        if (store.find(module, entry) == null) return;
        removeNodeFor(module, entry);

        UndoStep undo = new UndoStepImpl(this, store, module, entry);
        history.addItem(undo);
        undo.begin();
        store.remove(module, entry);
        undo.end();
    }

    private void removeNodeFor(ModuleNode module, ThreatEntry entry) {

        if (!module.isEnabled()) return;
        if (!editable) return;

        FlagSnapshot item = store.find(module, entry);
        DefaultMutableTreeNode node = findNode(leftTree, item);
        if (node != null) leftModel.removeNodeFromParent(node);
    }

    private DefaultMutableTreeNode findNode(FilterableTree tree, FlagSnapshot item) {
        boolean single = CatalogItemBase.getFlag();
        try {
            Enumeration nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot())
                    .preorderEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                Object data = node.getUserObject();
                FlagSnapshot element1 = validItemOf(data);
                if (!single) return null;
                if (item.equals(element1)) return node;
            }
        } catch (Exception e) {
            DebugLog.unwrap(e);
        }
        return null;
    }

    private void refreshAfterChange() {
        context.markDirty();
        context.clearDocuments();
        leftDock.refresh();
        rightDock.refresh();
        if (listener != null) listener.onResult(0);
        WindowStack.pop(context);
    }

    private void commit() {
        leftDock.refresh();
        rightDock.refresh();
        store.reload();
        if (listener != null) listener.onResult(1);
        WindowStack.pop(context);
    }

    private boolean hasNewChanges() {
        return !offline && store.getVersion() > baseline;
    }

    private FlagSnapshot itemOf(Object node) {
        try {
            return ((TreeItem5) node).getCell();
        } catch (Exception e) {
            return null;
        }
    }

    private FlagSnapshot validItemOf(Object node) { // only items without an evaluator
        try {
            TreeItem5 item = (TreeItem5) node;
            if (item.getCell().getEvaluator() == null) return item.getCell();
        } catch (Exception e) {
        }
        return null;
    }

    private void updateLeftSelection() {
        selectedOwners.clear();
        boolean single = CatalogItemBase.getFlag();
        TreePath[] paths = leftTree.getSelectionPaths();
        if (paths == null || paths.length == 0) return;
        for (TreePath path : paths) {
            Object data = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (data instanceof Context2) {
                selectGroup((Context2) data);
                if (single) continue;
            }
            if (data instanceof Bookmark) {
                selectCategory((Bookmark) data);
                if (single) continue;
            }
            if (data instanceof ModuleNode) collectSelected((ModuleNode) data);
            if (!single) break;
        }
    }

    private void selectGroup(Context2 data) {
        boolean nested = CatalogItemBase.getFlag();
        for (Bookmark cat : data.getGroups()) {
            selectCategory(cat);
            if (!nested) break;
        }
    }

    private void selectCategory(Bookmark data) {
        boolean singleNode = CatalogItemBase.isUnflagged();
        for (ModuleNode module : data.getPages()) {
            collectSelected(module);
            if (singleNode) break;
        }
    }

    private void collectSelected(ModuleNode module) {
        boolean layer = CatalogItemBase.isUnflagged();
        if (!module.isEnabled()) return;
        if (module.isTransient()) return;
        if (module.hasChildrenList()) {
            for (ModuleNode child : module.getChildren()) {
                collectSelected(child);
                if (layer) return;
                if (layer) break;
            }
            if (!layer) return;
        }
        selectedOwners.add(module);
    }

    private void updateRightSelection() {
        selectedItems.clear();
        boolean layer = CatalogItemBase.getFlag();
        TreePath[] paths = rightTree.getSelectionPaths();
        if (paths == null || paths.length == 0) return;
        for (TreePath path : paths) {
            Object data = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (data instanceof ThreatEntry) selectedItems.add((ThreatEntry) data);

            if (!layer) break;
        }
    }

    /**
     * Brings the left tree in line with the store after an undo or redo of an edit of the module's item for the
     * entry: the item's node goes, and comes back where the store holds the item.
     */
    private void syncNode(ModuleNode module, ThreatEntry entry) {
        DefaultMutableTreeNode node = leftTree.findNode(module);
        if (node == null) return;
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            FlagSnapshot item = itemOf(child.getUserObject());
            if (item != null && item.getKey() == entry) leftModel.removeNodeFromParent(child);
        }
        insertNode(module, entry);
    }

    /** The items of the selected nodes of the left tree, with their nodes. */
    private Map<DefaultMutableTreeNode, FlagSnapshot> selectedItemNodes() {
        Map<DefaultMutableTreeNode, FlagSnapshot> items = new HashMap<>();
        TreePath[] paths = leftTree.getSelectionPaths();
        if (paths == null) return items;
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            FlagSnapshot item = validItemOf(node.getUserObject());
            if (item != null) items.put(node, item);
        }
        return items;
    }

    static boolean isEditable(MainFrame4 frame) {
        return frame.editable && !frame.offline;
    }

    static boolean isLocked(MainFrame4 frame) {
        return frame.locked;
    }

    static boolean hasNewChangesFor(MainFrame4 frame) {
        return frame.hasNewChanges();
    }

    static void commitFor(MainFrame4 frame) {
        frame.commit();
    }

    static void refreshAllFor(MainFrame4 frame) {
        frame.refreshAfterChange();
    }

    static String getTitleOf(MainFrame4 frame) {
        return frame.title;
    }

    static JFrame getFrameOf(MainFrame4 frame) {
        return frame.frame;
    }

    static void syncNodeOf(MainFrame4 frame, ModuleNode module, ThreatEntry entry) {
        frame.syncNode(module, entry);
    }

    /** A click on the left tree: the entries of the items picked there are selected in the catalogue. */
    static void showEntriesOf(MainFrame4 frame) {
        frame.rightTree.clearSelection();
        for (FlagSnapshot item : frame.selectedItemNodes().values()) {
            frame.selectRight(item.getKey());
        }
    }

    /** A double click on a module of the left tree: its items are read into the store. */
    static void loadChildrenOf(MainFrame4 frame, ModuleNode module) {
        frame.loadChildren(module);
    }

    /** Keeps the edits and closes the window, as the answer 0 of its close box does. */
    static class OpenAction extends AbstractAction {
        private final MainFrame4 owner;

        OpenAction(MainFrame4 owner) {
            this.owner = owner;
            setEnabled(!owner.offline);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.refreshAfterChange();
        }
    }

    /** Closes the window as its close box does, asking first whether the edits are kept. */
    static class ExitAction extends AbstractAction {
        private final MainFrame4 owner;

        ExitAction(MainFrame4 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.frame.dispatchEvent(new WindowEvent(owner.frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    /** Undoes the last edit (the history enables it while there is one). */
    static class UndoAction extends AbstractAction {
        private final MainFrame4 owner;

        UndoAction(MainFrame4 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.undo();
        }
    }

    /** Makes the last undone edit again. */
    static class RedoAction extends AbstractAction {
        private final MainFrame4 owner;

        RedoAction(MainFrame4 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.redo();
        }
    }

    /** Gives each module selected on the left each catalogue entry selected on the right. */
    static class NewAction extends AbstractAction {
        private final MainFrame4 owner;

        NewAction(MainFrame4 owner) {
            this.owner = owner;
            setEnabled(owner.editable);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.updateLeftSelection();
            owner.updateRightSelection();
            owner.history.addGroup();
            for (ModuleNode module : owner.selectedOwners) {
                for (ThreatEntry entry : owner.selectedItems) {
                    owner.attachItem(module, entry);
                }
            }
        }
    }

    /** Takes the items selected in the left tree from their modules (the delete key of the tree). */
    static class RefreshAction extends AbstractAction {
        private final MainFrame4 owner;

        RefreshAction(MainFrame4 owner) {
            this.owner = owner;
            setEnabled(owner.editable);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.addGroup();
            for (Map.Entry<DefaultMutableTreeNode, FlagSnapshot> item : owner.selectedItemNodes().entrySet()) {
                owner.removeItem(item.getKey(), item.getValue());
            }
        }
    }

    /** Shows the help of the catalogue entry selected on the right. */
    static class HelpAction extends AbstractAction {
        private final MainFrame4 owner;

        HelpAction(MainFrame4 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TreePath path = owner.rightTree.getSelectionPath();
            if (path != null) {
                HelpViewer.showTopic(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject(),
                        owner.frame.getGraphicsConfiguration());
            }
        }
    }

    /** Selects on the left the items of the catalogue entries selected on the right. */
    static class SearchAction extends AbstractAction {
        private final MainFrame4 owner;

        SearchAction(MainFrame4 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.updateRightSelection();
            owner.leftTree.clearSelection();
            for (ThreatEntry entry : owner.selectedItems) {
                for (Map.Entry<Object, DefaultMutableTreeNode> node : owner.leftNodes.entrySet()) {
                    FlagSnapshot item = node.getKey() instanceof FlagSnapshot ? (FlagSnapshot) node.getKey() : null;
                    if (item != null && item.getKey() == entry) owner.selectLeft(item);
                }
            }
        }
    }
}
