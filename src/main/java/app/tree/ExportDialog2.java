package app.tree;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class ExportDialog2 {
    private final Callback callback;
    private final String title;

    private final JFrame frame;
    private final Workspace context;
    private final Context2 model;
    private final ModifierRegistry logic;
    private final PriceTable resolver;

    private final FilterableTree leftTree;
    private final Set<FlagSnapshot> selectedItems;

    private final FilterableTree rightTree;
    private final Set<TypeInfo> selectedNodes;

    private final Set<Object> highlighted;

    private final long snapshotVersion;

    private final ToolbarPanel leftPane;
    private final ToolbarPanel rightPane;

    private final boolean readOnly;

    public ExportDialog2(Workspace context, Callback callback, String title) {
        boolean flag = CatalogItemBase.getFlag();

        selectedItems = new HashSet();
        selectedNodes = new HashSet();
        highlighted = new HashSet();

        this.context = context;
        this.callback = callback;

        readOnly = !Workspace.isActive(context);

        model = context.getPages();
        logic = context.getSensors();
        logic.snapshot();
        snapshotVersion = logic.getTimestamp();

        resolver = context.getMonitor();

        registerItems();

        this.title = title;
        frame = TextUtil.createFrame(this.title, WindowStack.getActiveWindow(context).getGraphicsConfiguration());

        frame.setDefaultCloseOperation(0);
        frame.addWindowListener(new ExportDialogCloseListener(this, null));

        Container contentPane = frame.getContentPane();

        DefaultMutableTreeNode node = TreeBuilder2.buildTree(context);

        leftTree = new FilterableTree(context, node);
        leftTree.setAllowedValues(highlighted);
        leftTree.addMouseListener(new ExportTreeMouseListener(this, null));
        leftTree.setCellRenderer(new ItemCellRenderer(context));

        CollapsibleArea leftArea = new CollapsibleArea(1, 1);
        leftArea.setMaximumSize(leftArea.getPreferredSize());

        String[] texts = ExportDialog2.texts;

        JCheckBox filterBox = new JCheckBox(texts[7]);

        TreeActionListener filterAction = new TreeActionListener(leftArea, leftTree, null, filterBox);
        leftArea.addListener(filterAction);
        filterBox.addItemListener(filterAction);

        Box leftColumn = Box.createVerticalBox();

        JToolBar leftBar = new JToolBar();
        leftBar.setFloatable(false);

        leftBar.add(leftArea);
        leftBar.add(filterBox);
        leftBar.add(Box.createHorizontalGlue());
        leftBar.add(new MoveRightAction(this));

        leftColumn.add(leftBar);

        JScrollPane leftScroll = new JScrollPane(leftTree);
        leftColumn.add(leftScroll);

        DefaultMutableTreeNode node1 = buildRootNode();

        rightTree = new FilterableTree(context, node1);
        rightTree.addMouseListener(new ItemMouseListener(rightTree));
        rightTree.setCellRenderer(new ItemCellRenderer(context));

        CollapsibleArea rightArea = new CollapsibleArea(1, 1);
        rightArea.setMaximumSize(rightArea.getPreferredSize());
        rightArea.addListener(new TreeActionListener(rightArea, rightTree));

        Box rightColumn = Box.createVerticalBox();

        JToolBar rightBar = new JToolBar();
        rightBar.setFloatable(false);

        rightBar.add(rightArea);
        rightBar.add(Box.createHorizontalGlue());
        rightBar.add(new MoveLeftAction(this));

        rightColumn.add(rightBar);

        JScrollPane rightScroll = new JScrollPane(rightTree);
        rightColumn.add(rightScroll);

        String leftTitle = String.format(
            texts[6],
            new Object[]{ TextUtil.translate(texts[0]),
                          TextUtil.translate(texts[3]) });

        String rightTitle = TextUtil.translate(texts[4]);

        leftPane = new ToolbarPanel(leftColumn, leftTree, leftTitle, frame);
        rightPane = new ToolbarPanel(rightColumn, rightTree, rightTitle, frame);

        JSplitPane split = new JSplitPane(1, leftColumn, rightColumn);
        contentPane.add(split, TextUtil.place(texts[2]));

        JToolBar buttonBar = new JToolBar();
        buttonBar.setFloatable(false);

        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(Box.createHorizontalStrut(10));

        buttonBar.add(new OkAction(this));
        buttonBar.add(new CancelAction(this));
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(context.getView());
        buttonBar.add(Box.createHorizontalStrut(10));
        buttonBar.add(new ResetAction(this));
        buttonBar.add(ButtonFactory.create(texts[1]));
        buttonBar.add(new HelpAction(this));

        contentPane.add(buttonBar, TextUtil.place(texts[5]));

        Flags.apply(frame);

        split.setDividerLocation(frame.getWidth() / 2);

        WindowStack.push(context, frame);

        if(!flag)
            TextUtil.check(new TextUtil[3]);

    }
    private FlagSnapshot cellOf(Object o) {
        try {
            return ((TreeItem5)o).getCell();
        }
        catch(Exception e) {
            return null;
        }

    }
    private void registerItems() {
        boolean flag = CatalogItemBase.isUnflagged();

        for(Iterator iterator = model.getAllItems().iterator(); iterator.hasNext(); ) {
            ModuleNode item = (ModuleNode)iterator.next();
            registerItem(item);

            if(flag)
                break;
        }
    }

    private void registerItem(ModuleNode item) {
        boolean flag = CatalogItemBase.isUnflagged();

        if(item.isTransient())
            return;

        for(ThreatEntry key : context.getLinks()) {
            FlagSnapshot cell = resolver.find(item, key);
            if(cell != null && logic.hasItemEntry(item, key)) {
                highlighted.add(item);
                highlighted.add(cell);
            }

            if(flag)
                break;
        }

    }
    private DefaultMutableTreeNode buildRootNode() {
        boolean flag = CatalogItemBase.getFlag();

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(ItemRegistry2.root);

        for(Iterator iterator = ItemRegistry2.all().iterator(); iterator.hasNext(); ) {
            TypeInfo typeInfo = (TypeInfo)iterator.next();

            if(typeInfo.isVisible())
                node.add(buildSubtree(typeInfo));

            if(!flag)
                break;
        }

        return node;
    }
    private DefaultMutableTreeNode buildSubtree(TypeInfo typeInfo) {
        boolean flag = CatalogItemBase.isUnflagged();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(typeInfo);

        Iterator iterator = typeInfo.getChildren().iterator();
        do {
            if(!iterator.hasNext())
                break;

            TypeInfo typeInfo1 = (TypeInfo)iterator.next();
            if(typeInfo1.isVisible())
                node.add(buildSubtree(typeInfo1));

            if(flag)
                break;
        } while(true);

        return node;
    }
    private void linkItem(ModuleNode item, ThreatEntry key, TypeInfo type) {
        logic.addItemModifier(item, key, type);

        FlagSnapshot cell = resolver.find(item, key);
        if(cell == null || !logic.hasItemEntry(item, key)) {
            return;
        } else {
            highlighted.add(item);
            highlighted.add(cell);

            return;
        }
    }

    private void unlinkItem(ModuleNode item, ThreatEntry key, TypeInfo type) {
        logic.removeItemModifier(item, key, type);

        highlighted.clear();
        registerItems();
    }

    private void onApply() {
        context.clearAll();

        leftPane.refresh();
        rightPane.refresh();

        if(callback != null)
            callback.onResult(0);

        WindowStack.pop(context);
    }

    private void onReset() {
        leftPane.refresh();
        rightPane.refresh();

        logic.commit();

        if(callback != null)
            callback.onResult(1);

        WindowStack.pop(context);
    }

    private boolean isModified() {
        return !readOnly && logic.getTimestamp() > snapshotVersion;
    }

    private void captureLeftSelection() {
        selectedItems.clear();

        boolean flag = CatalogItemBase.isUnflagged();

        TreePath treepath[] = leftTree.getSelectionPaths();
        if(treepath == null || treepath.length == 0)
            return;

        TreePath atreepath[] = treepath;
        int i = atreepath.length;
        for(int j = 0; j < i; j++) {
            TreePath treepath1 = atreepath[j];
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)treepath1.getLastPathComponent();

            Object obj = treenode.getUserObject();

            if(cellOf(obj) != null)
                selectedItems.add(cellOf(obj));

            if(flag)
                break;
        }

    }

    private void captureRightSelection() {
        boolean flag = CatalogItemBase.getFlag();

        selectedNodes.clear();
        TreePath treepath[] = rightTree.getSelectionPaths();
        if(treepath == null || treepath.length == 0)
            return;

        TreePath atreepath[] = treepath;
        int i = atreepath.length;
        for(int j = 0; j < i; j++) {
            TreePath treepath1 = atreepath[j];
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)treepath1.getLastPathComponent();

            Object obj = treenode.getUserObject();
            if(obj instanceof TypeInfo)
                selectedNodes.add((TypeInfo)obj);

            if(!flag)
                break;
        }

    }

    static void callCaptureRightSelection(ExportDialog2 dialog) {
        dialog.captureRightSelection();
    }



    Window getWindow() {
        return frame;
    }

    static FilterableTree getLeftTree(ExportDialog2 exportdialog) {
        return exportdialog.leftTree;
    }

    static Context2 getModel(ExportDialog2 exportdialog) {
        return exportdialog.model;
    }

    static Workspace getContext(ExportDialog2 exportdialog) {
        return exportdialog.context;
    }

    static Set getSelectedNodes(ExportDialog2 exportdialog) {
        return exportdialog.selectedNodes;
    }

    static ModifierRegistry getLogic(ExportDialog2 exportdialog) {
        return exportdialog.logic;
    }

    static PriceTable getResolver(ExportDialog2 exportdialog) {
        return exportdialog.resolver;
    }

    static void callCaptureLeftSelection(ExportDialog2 exportdialog) {
        exportdialog.captureLeftSelection();
    }

    static FilterableTree getRightTree(ExportDialog2 exportdialog) {
        return exportdialog.rightTree;
    }

    static Set getSelectedItems(ExportDialog2 exportdialog) {
        return exportdialog.selectedItems;
    }

    static boolean isReadOnly(ExportDialog2 exportdialog) {
        return exportdialog.readOnly;
    }

    static void callRegisterItems(ExportDialog2 exportdialog) {
        exportdialog.registerItems();
    }

    static void callLinkItem(ExportDialog2 exportdialog, ModuleNode item, ThreatEntry key, TypeInfo type) {
        exportdialog.linkItem(item, key, type);
    }

    static FlagSnapshot callCellOf(ExportDialog2 exportdialog, Object obj) {
        return exportdialog.cellOf(obj);
    }

    static void callUnlinkItem(ExportDialog2 exportdialog, ModuleNode item, ThreatEntry key, TypeInfo type) {
        exportdialog.unlinkItem(item, key, type);
    }

    static void callOnApply(ExportDialog2 exportdialog) {
        exportdialog.onApply();
    }

    static boolean callIsModified(ExportDialog2 exportdialog) {
        return exportdialog.isModified();
    }

    static JFrame getFrame(ExportDialog2 exportdialog) {
        return exportdialog.frame;
    }

    static String getTitle(ExportDialog2 exportdialog) {
        return exportdialog.title;
    }

    static void callOnReset(ExportDialog2 exportdialog) {
        exportdialog.onReset();
    }

    /** Closes the window without the groups given in it, as the answer 1 of its close box does. */
    static class CancelAction extends AbstractAction {
        private final ExportDialog2 owner;

        CancelAction(ExportDialog2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.onReset();
        }
    }

    /** Takes back the groups given since the window opened; the window stays. */
    static class ResetAction extends AbstractAction {
        private final ExportDialog2 owner;

        ResetAction(ExportDialog2 owner) {
            this.owner = owner;
            setEnabled(!owner.readOnly);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.logic.commit();
            owner.highlighted.clear();
            owner.registerItems();
            owner.leftTree.repaint();
        }
    }

    /** Shows the help of the group selected in the group tree. */
    static class HelpAction extends AbstractAction {
        private final ExportDialog2 owner;

        HelpAction(ExportDialog2 owner) {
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

    private static final String[] texts;
    static {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 81;
        boolean lastPart = false;

        // Each chunk is preceded by its length and masked with XOR against the key and a 7-step table.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();

            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);

            decoded[count++] = new String(chars).intern();

            if((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if(lastPart)
                break;

            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            position = -1;
            key = 42;
            lastPart = true;
        }

        texts = decoded;
    }
}
