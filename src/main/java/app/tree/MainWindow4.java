package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class MainWindow4 {
    private final FilterableTree itemTree;
    private final Workspace workspace;
    private final JTree tree;
    private final JFrame frame;
    private final ModifierRegistry store;
    private final List<TypeInfo> items;
    private final boolean editable;
    private final DefaultTreeModel treeModel;
    private final String title;
    private final Callback listener;
    private final Set<NodeGroup> selectedProjects;
    private final Set<TypeInfo> selectedItems;
    private final long baseline;
    private final Map<NodeGroup, VisibleTreeNode> treeNodes;
    private ToolbarPanel toolbar;
    private static final String[] labels;

    public MainWindow4(Workspace project, Callback listener, String title, GraphicsConfiguration configuration) {
        boolean once = CatalogItemBase.getFlag();
        selectedProjects = new HashSet<>();
        selectedItems = new HashSet<>();
        workspace = project;
        this.listener = listener;
        editable = !Workspace.isActive(project);
        ModuleTree root = project.getDocuments();
        treeNodes = new HashMap<>();
        items = ItemRegistry2.getAll();
        store = project.getSensors();
        store.snapshot();
        baseline = store.getTimestamp();
        this.title = title;
        frame = TextUtil.createFrame(this.title, configuration);
        frame.setDefaultCloseOperation(0);
        frame.addWindowListener(new SearchDialogCloseListener(this, null));
        Container contentPane = frame.getContentPane();
        VisibleTreeNode rootNode = createRootNode(root);
        tree = new JTree(rootNode);
        treeModel = (DefaultTreeModel) tree.getModel();
        tree.setCellRenderer(new IconTreeCellRenderer(this));
        Box box = Box.createVerticalBox();
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new DeselectMatchingNodesAction(this));
        box.add(bar);
        box.add(new JScrollPane(tree));
        DefaultMutableTreeNode node = createItemTree();
        itemTree = new FilterableTree(project, node);
        itemTree.setCellRenderer(new ItemCellRenderer(project));
        CollapsibleArea collapsible = new CollapsibleArea(1, 1);
        collapsible.setMaximumSize(collapsible.getPreferredSize());
        collapsible.addListener(new TreeActionListener(collapsible, itemTree));
        Box box1 = Box.createVerticalBox();
        JToolBar bar1 = new JToolBar();
        bar1.setFloatable(false);
        bar1.add(collapsible);
        bar1.add(Box.createHorizontalGlue());
        bar1.add(new SelectAllNodesAction(this));
        box1.add(bar1);
        box1.add(new JScrollPane(itemTree));
        FilterableTree itemTreeRef = itemTree;
        String[] texts = labels;
        toolbar = new ToolbarPanel(box1, itemTreeRef, TextUtil.translate(texts[1]),
                frame);
        JSplitPane pane = new JSplitPane(1, box, box1);
        contentPane.add(pane, TextUtil.place(texts[2]));
        JToolBar bar2 = new JToolBar();
        bar2.setFloatable(false);
        if (!editable) {
            bar2.add(Box.createHorizontalGlue());
            bar2.add(new ClearSelectionAction(this));
            ShortcutAction shortcut = new ShortcutAction(this);
            bar2.add(shortcut);
            KeyShortcuts.bindKeys(tree, shortcut);
        }
        bar2.add(Box.createHorizontalGlue());
        if (!editable) {
            bar2.add(project.getView());
            bar2.add(Box.createHorizontalStrut(10));
        }
        bar2.add(new RefreshAction(this));
        bar2.add(ButtonFactory.create(texts[0]));
        if (!editable) {
            bar2.add(new HelpAction(this));
        }
        contentPane.add(bar2, TextUtil.place(texts[3]));
        Flags.apply(frame);
        pane.setDividerLocation(frame.getWidth() / 2);
        WindowStack.push(project, frame);
        if (TextUtil.getPending() != null) {
            CatalogItemBase.setFlag(!once);
        }
    }

    private VisibleTreeNode createRootNode(ModuleTree root) {
        boolean unflagged = CatalogItemBase.isUnflagged();
        VisibleTreeNode rootNode = new VisibleTreeNode(root);
        VisibleTreeNode child;
        for (NodeGroup project : workspace.getDocumentList()) {
            child = rootNode;
            if (unflagged) {
                return child;
            }
            child.add(createProjectNode(project));
            if (unflagged) {
                break;
            }
        }
        child = rootNode;
        return child;
    }

    private VisibleTreeNode createProjectNode(NodeGroup project) {
        VisibleTreeNode node = new VisibleTreeNode(project);
        boolean unflagged = CatalogItemBase.isUnflagged();
        treeNodes.put(project, node);
        for (TypeInfo type : items) {
            if (!type.isVisible() && !unflagged) {
                continue;
            }
            VisibleTreeNode child = new VisibleTreeNode(type);
            node.add(child);
            child.setVisible(store.hasModifier(project, type));
            if (unflagged) {
                break;
            }
        }
        return node;
    }

    private DefaultMutableTreeNode createItemTree() {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(GroupRegistry2.HEADER);
        boolean once = CatalogItemBase.getFlag();
        Iterator iterator = ItemRegistry2.all().iterator();
        while (iterator.hasNext()) {
            TypeInfo type = (TypeInfo) iterator.next();
            if (type.isVisible()) {
                node.add(createItemNode(type));
            }
            if (!once) {
                break;
            }
        }
        return node;
    }

    private DefaultMutableTreeNode createItemNode(TypeInfo type) {
        boolean once = CatalogItemBase.getFlag();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(type);
        Iterator iterator = type.getChildren().iterator();
        while (iterator.hasNext()) {
            TypeInfo child = (TypeInfo) iterator.next();
            if (child.isVisible()) {
                node.add(createItemNode(child));
            }
            if (!once) {
                break;
            }
        }
        return node;
    }

    private void addItem(NodeGroup project, TypeInfo type) {
        store.addModifier(project, type);
        refreshProject(project);
    }

    private void removeItem(NodeGroup project, TypeInfo type) {
        store.removeModifier(project, type);
        refreshProject(project);
    }

    private void refreshProject(NodeGroup project) {
        VisibleTreeNode node = treeNodes.get(project);
        boolean unflagged = CatalogItemBase.isUnflagged();
        Iterator iterator = node.visibleChildren().iterator();
        while (iterator.hasNext()) {
            VisibleTreeNode child = (VisibleTreeNode) iterator.next();
            TypeInfo userObject = (TypeInfo) child.getUserObject();
            child.setVisible(store.hasModifier(project, userObject));
            if (unflagged) {
                return;
            }
            if (unflagged) {
                break;
            }
        }
        treeModel.nodeStructureChanged(node);
    }

    private void commit() {
        workspace.reset();
        toolbar.close();
        if (listener != null) {
            listener.onResult(0);
        }
        WindowStack.pop(workspace);
    }

    private void discard() {
        toolbar.close();
        store.commit();
        if (listener != null) {
            listener.onResult(1);
        }
        WindowStack.pop(workspace);
    }

    private boolean hasChanges() {
        return !editable && store.getTimestamp() > baseline;
    }

    private void updateProjectSelection() {
        boolean once = CatalogItemBase.getFlag();
        selectedProjects.clear();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null && paths.length != 0) {
            TreePath[] treePathArray = paths;
            int length = treePathArray.length;
            for (int i = 0; i < length; ++i) {
                DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) treePathArray[i].getLastPathComponent();
                Object userObject = mutableNode.getUserObject();
                if (userObject instanceof NodeGroup) {
                    selectedProjects.add((NodeGroup) userObject);
                }
                if (!once) {
                    break;
                }
            }
        }
    }

    private void updateItemSelection() {
        boolean once = CatalogItemBase.getFlag();
        selectedItems.clear();
        TreePath[] paths = itemTree.getSelectionPaths();
        if (paths != null && paths.length != 0) {
            TreePath[] treePathArray = paths;
            int length = treePathArray.length;
            for (int i = 0; i < length; ++i) {
                DefaultMutableTreeNode mutableNode = (DefaultMutableTreeNode) treePathArray[i].getLastPathComponent();
                Object userObject = mutableNode.getUserObject();
                if (userObject instanceof TypeInfo) {
                    TypeInfo type = (TypeInfo) userObject;
                    if (type.getChildren().isEmpty()) {
                        selectedItems.add(type);
                    }
                }
                if (!once) {
                    break;
                }
            }
        }
    }

    private NodeGroup findProject(DefaultMutableTreeNode node) {
        boolean once = CatalogItemBase.getFlag();
        DefaultMutableTreeNode mutableNode = node;
        while (mutableNode != null) {
            if (mutableNode.getUserObject() instanceof NodeGroup) {
                return (NodeGroup) mutableNode.getUserObject();
            }
            mutableNode = (DefaultMutableTreeNode) mutableNode.getParent();
            if (!once) {
                break;
            }
        }
        return null;
    }

    static void updateItemSelection(MainWindow4 window) {
        window.updateItemSelection();
    }

    static JTree getTree(MainWindow4 window) {
        return window.tree;
    }

    static Workspace getWorkspace(MainWindow4 window) {
        return window.workspace;
    }

    static Set getSelectedItems(MainWindow4 window) {
        return window.selectedItems;
    }

    static ModifierRegistry getModifierRegistry(MainWindow4 window) {
        return window.store;
    }

    static Map getTreeNodes(MainWindow4 window) {
        return window.treeNodes;
    }

    static void updateProjectSelection(MainWindow4 window) {
        window.updateProjectSelection();
    }

    static FilterableTree getItemTree(MainWindow4 window) {
        return window.itemTree;
    }

    static Set getSelectedProjects(MainWindow4 window) {
        return window.selectedProjects;
    }

    static boolean isEditable(MainWindow4 window) {
        return window.editable;
    }

    static void addItem(MainWindow4 window, NodeGroup project, TypeInfo type) {
        window.addItem(project, type);
    }

    static NodeGroup findProject(MainWindow4 window, DefaultMutableTreeNode node) {
        return window.findProject(node);
    }

    static void removeItem(MainWindow4 window, NodeGroup project, TypeInfo type) {
        window.removeItem(project, type);
    }

    static void commit(MainWindow4 window) {
        window.commit();
    }

    static boolean hasChanges(MainWindow4 window) {
        return window.hasChanges();
    }

    static JFrame getFrame(MainWindow4 window) {
        return window.frame;
    }

    static String getTitle(MainWindow4 window) {
        return window.title;
    }

    static void discard(MainWindow4 window) {
        window.discard();
    }

    /** Keeps the window's changes and closes it. */
    static class RefreshAction extends AbstractAction {
        private final MainWindow4 owner;

        RefreshAction(MainWindow4 owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getOkIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (owner.hasChanges()) {
                owner.commit();
            } else {
                owner.discard();
            }
        }
    }

    /** Drops the window's changes and closes it. */
    static class HelpAction extends AbstractAction {
        private final MainWindow4 owner;

        HelpAction(MainWindow4 owner) {
            this.owner = owner;
            putValue(SMALL_ICON, IconCatalog.getCancelIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.discard();
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLen = '\u0007';
        int pos = -1;
        l1: while (sourceLength > 0) {
            int seed = 109;
            pos++;
            String chunk = source.substring(pos, pos + chunkLen);
            int state = -1;
            while (true) {
                int mode = state;
                int startState = state;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int k = 0;
                int n = charCount;
                char[] chars1 = chars;
                int seed2 = seed;
                int flag;
                if (charCount <= 1) {
                    flag = 0;
                } else {
                    flag = 1;
                }
                while (true) {
                    if (flag != 0) {
                        int n2 = n;
                        char[] chars2 = chars1;
                        int idx = seed2;
                        n = n2;
                        if (n2 <= k) {
                            String value = new String(chars1).intern();
                            int len = n;
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLen) < sourceLength) {
                                        chunkLen = source.charAt(pos);
                                        break;
                                    }
                                    break l1;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLen) < sourceLength) {
                                        chunkLen = source.charAt(pos);
                                        continue l1;
                                    }
                                    source = "";
                                    sourceLength = source.length();
                                    chunkLen = '\u0006';
                                    pos = -1;
                                    break;
                            }
                            seed = 30;
                            pos++;
                            chunk = source.substring(pos, pos + chunkLen);
                            state = 0;
                            break;
                        }
                        flag = 0;
                        continue;
                    }
                    int key = seed2;
                    char[] chars2b = chars1;
                    int index = k;
                    while (true) {
                        char[] target = chars2b;
                        int targetIndex = index;
                        int keyA = key;
                        char ch = chars2b[index];
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 72;
                                break;
                            case 1:
                                mask = 8;
                                break;
                            case 2:
                                mask = 46;
                                break;
                            case 3:
                                mask = 111;
                                break;
                            case 4:
                                mask = 1;
                                break;
                            case 5:
                                mask = 120;
                                break;
                            default:
                                mask = 53;
                                break;
                        }
                        target[targetIndex] = (char) (ch ^ (keyA ^ mask));
                        k++;
                        if (seed2 != 0) {
                            flag = 1;
                            break;
                        }
                        key = seed2;
                        chars2b = chars1;
                        index = seed2;
                    }
                }
            }
        }
        labels = decoded;
    }
}
