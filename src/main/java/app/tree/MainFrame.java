package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

/**
 * Window with two module trees side by side and a toolbar for creating
 * and removing links between the selected modules. Every link change is
 * recorded in the undo manager.
 */
public final class MainFrame
{
    private final boolean restricted;

    private final Workspace session;
    private final Context2 services;
    private final Callback closeCallback;
    private final String title;

    private final JFrame frame;
    private CachedTreeModel leftModel;
    private ExpandableTree leftTree;
    private TreePath[] selectedPaths;
    private final Set<ModuleNode> selectedNodes = new HashSet<>();
    private final Set<VariantWeights> selectedItems = new HashSet<>();
    private ExpandableTree rightTree;
    private final Set<ModuleNode> rightSelection = new HashSet<>();
    private DiagramWindow statusListener = null;
    private ToolDialog leftAction = null;
    private ToolDialog rightAction = null;
    private GraphDialog thirdAction = null;
    private ChartDialog selectionObserver = null;
    private GraphDialog2 spareAction = null;
    private TreeNodeRenderer leftRenderer;
    private TreeNodeRenderer rightRenderer;
    
    private final Navigator undoManager = new Navigator();
    private FilterPanel leftStatusPanel;
    private FilterPanel rightStatusPanel;
    private static final String leftTitle;
    private static final String rightTitle;

    public MainFrame(
        Workspace session,
        Callback closeCallback, 
        String title, 
        GraphicsConfiguration screenGC
    ) {
        this.closeCallback = closeCallback;
        this.session = session;
        this.restricted = !Workspace.isActive(session);
        this.title = title;
        this.frame = TextUtil.createFrame(this.title, screenGC);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new FrameWindowListener(this, null));
        
        final Container framePane = frame.getContentPane();
        
        {
            JMenuBar menuBar = new JMenuBar();
            frame.setJMenuBar(menuBar);
            JMenu fileMenu;
            
            ApplyAction a1 = new ApplyAction(this);
            RevertAction a2 = new RevertAction(this);
            CloseAction a3 = new CloseAction(this);
            fileMenu = new JMenu(TextUtil.getCasedText(encodedStrings[6], TextCase.Sentence));
            menuBar.add(fileMenu);
            fileMenu.add(a1);
            fileMenu.add(a2);
            fileMenu.add(a3);
            
            JMenu settingsMenu = new JMenu(TextUtil.getCasedText(encodedStrings[9], TextCase.Sentence));
            menuBar.add(settingsMenu);
            settingsMenu.add(new OptionsAction(this));
            settingsMenu.add(new DisplayAction(this));
            settingsMenu.add(new TreePanel(this));

            JMenu aboutMenu = new JMenu(TextUtil.getCasedText(encodedStrings[16], TextCase.Sentence));
            menuBar.add(aboutMenu);
            aboutMenu.add(new AboutAction(this));
        }
                
        JPanel leftPanel = createLeftPanel();
        
        JPanel rightPanel = createRightPanel();

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
        framePane.add(splitPane, TextUtil.place(encodedStrings[13]));
                
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(Box.createHorizontalGlue());
        {
            UndoAction undoButton = new UndoAction(this);
            RedoAction redoButton = new RedoAction(this);
            undoManager.setActions(undoButton, redoButton);
            
            if(!restricted)
            {
                toolBar.add(undoButton);
                toolBar.add(redoButton);
                toolBar.add(Box.createHorizontalStrut(10));
                toolBar.add(new LinkAction(this));
                toolBar.add(new UnlinkAction(this));
                toolBar.add(new RemoveLinksAction(this));
                toolBar.add(Box.createHorizontalGlue());
            }
        }
        toolBar.add(new ShowLeftToolAction(this));
        toolBar.add(new ShowRightToolAction(this));
        toolBar.add(new ShowGraphAction(this));
        toolBar.add(new ShowChartAction(this));
        toolBar.add(new ShowSpareGraphAction(this));
        toolBar.add(new ShowDiagramAction(this));
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(session.getView());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(new InfoAction(this));
        toolBar.add(ButtonFactory.create(encodedStrings[7]));
        toolBar.add(new DoneAction(this));
        framePane.add(toolBar, TextUtil.place(encodedStrings[4]));
        
        Flags.applyTo(frame);
        
        splitPane.setDividerLocation(frame.getWidth() / 2);
        WindowStack.push(session, frame);
        
        this.services = session.getPages();
    }
    
    private JPanel createLeftPanel() {
        // create the left tree
        leftModel = new CachedTreeModel(session, new AcceptAllFilter(null));
        Map observer = ((RootNode) leftModel.getRoot()).getNodeMap();
        leftTree = new ExpandableTree(leftModel);
        leftRenderer = new TreeNodeRenderer();
        leftRenderer.setSelectionColors(Color.BLACK, ChartColors.lightBlue);
        leftTree.setCellRenderer(leftRenderer);
        leftTree.addTreeSelectionListener(new TreeSelectionHandler(this, null));
        leftTree.addTreeExpansionListener(new TreeExpansionHandler(this, null));
        TreeClickHandler mouseHandler = new TreeClickHandler(session, leftTree);
        mouseHandler.setAction(new TreePopupAction(this));
        leftTree.addMouseListener(mouseHandler);
        ToolTipManager.sharedInstance().registerComponent(leftTree);
        leftTree.expandToFill();
        
        CollapsibleArea multiTool = new CollapsibleArea(1, 1);
        multiTool.setMaximumSize(multiTool.getPreferredSize());
        multiTool.addListener(
            new SelectionSyncListener2(multiTool, leftTree, null, null)
        );
        
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel(leftTitle));
        toolBar.add(Box.createHorizontalStrut(3));
        toolBar.add(new TreeToolButton(leftTree, null, multiTool));
        toolBar.add(multiTool);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(new LeftTreeAction(this));
        panel.add(toolBar, TextUtil.place(encodedStrings[2]));
        panel.add(new JScrollPane(leftTree), TextUtil.place(encodedStrings[13]));
        
        leftStatusPanel = new FilterPanel(
            panel, 
            leftTree, 
            session.getPages().getSource(), 
            observer, 
            String.format(
                encodedStrings[5], 
                TextUtil.getText(encodedStrings[17]), 
                TextUtil.getText(encodedStrings[10])
            ),
            frame
        );

        return panel;
    }

    private JPanel createRightPanel() {
        // create the right tree
        CachedTreeModel model = new CachedTreeModel(session, null);
        Map observer = ((RootNode) model.getRoot()).getNodeMap();
        rightTree = new ExpandableTree(model);
        rightRenderer = new TreeNodeRenderer();
        rightRenderer.setSelectionColors(Color.BLACK, ChartColors.warnColor);
        rightTree.setCellRenderer(rightRenderer);
        rightTree.expandToFill();
        
        CollapsibleArea multiTool = new CollapsibleArea(1, 1);
        multiTool.setMaximumSize(multiTool.getPreferredSize());
        multiTool.addListener(
            new SelectionSyncListener2(multiTool, rightTree, null)
        );
        
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel(rightTitle));
        toolBar.add(Box.createHorizontalStrut(3));
        toolBar.add(new TreeToolButton(rightTree, null, multiTool));
        toolBar.add(multiTool);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(new RightTreeAction(this));
        panel.add(toolBar, TextUtil.place(encodedStrings[3]));
        panel.add(new JScrollPane(rightTree), TextUtil.place(encodedStrings[14]));

        rightStatusPanel = new FilterPanel(
            panel, 
            rightTree, 
            session.getPages().getSource(), 
            observer,
            String.format(
                encodedStrings[8], 
                TextUtil.getText(encodedStrings[0]), 
                TextUtil.getText(encodedStrings[15])
            ),
            frame
        );

        return panel;
    }

    /**
     * Links every leaf module under the first node to every leaf module
     * under the second node with full weight; pairs that are already
     * linked are left alone.
     * @param itemNode1 node whose leaf modules become the start of the links
     * @param itemNode2 node whose leaf modules become the end of the links
     */
    public void linkSelections(ModuleNode itemNode1, ModuleNode itemNode2) {
        for(ModuleNode node1: collectItems(itemNode1))
        {
            for(ModuleNode node2: collectItems(itemNode2))
            {
                linkPair(node1, node2, 100);
            }
        }
    }
    
    private Set<ModuleNode> collectItems(ModuleNode items) {
        Set<ModuleNode> result = new HashSet<>();
        gatherInto(result, items);
        return result;
    }

    private void gatherInto(Set<ModuleNode> result, ModuleNode node) {
        if(node.hasChildrenList())
        {
            for(ModuleNode subNode: node.getChildren())
            {
                gatherInto(result, subNode);
            }
            return;
        }
        result.add(node);
    }
    
    /**
     * Removes the links between every leaf module under the first node
     * and every leaf module under the second node.
     */
    public void relinkAll(ModuleNode baseNode, ModuleNode variantBase) {
        for(ModuleNode node1: collectItems(baseNode))
        {
            for(ModuleNode node2: collectItems(variantBase))
            {
                linkPair(node1, node2, 0);
            }
        }
    }
    
    private void linkPair(
        ModuleNode first, 
        ModuleNode second, 
        int weight
    ) {
        if(!first.hasChildrenList() && !second.hasChildrenList())
        {
            if(
                weight == 100 && 
                first.getLink(second) != null
            ) {
                return;
            }
            
            PairedCommand linkCmd = new PairedCommand(first, second);
            undoManager.addItem(linkCmd);
            linkCmd.setEnterFilter(first.getLink(second));
            if(weight != 0)
            {
                // mode 0 skips the check, mode 2 cancels the link when the check reports a problem
                if(session.getPreferencesEditor().getMode() != 0)
                {
                    String report = 
                        session.getLinkChecker().checkLink(
                            first, 
                            second
                        );
                    if(report.length() > 0)
                    {
                        String title = 
                            TextUtil.getText(encodedStrings[11]);
                        DialogReporter.showInfo(session, title, report);
                        if(session.getPreferencesEditor().getMode() == 2)
                        {
                            return;
                        }
                    }
                }
                
                VariantWeights link = VariantWeights.createIfCompatible(first, second);
                if(link != null)
                {
                    link.setAllWeights(weight);
                    first.setLink(link);
                }
            }
            else
            {
                first.removeLink(second);
            }
            
            linkCmd.setExitFilter(first.getLink(second));
            if(statusListener != null) statusListener.refresh();
        }
    }
    
    private void dispose() {
        if(leftStatusPanel != null) {
            leftStatusPanel.release();
        }
        if(rightStatusPanel != null) {
            rightStatusPanel.release();
        }
        
        shutdown(0);
        session.refresh();
    }
    
    private void undoAllAndClose() {
        if(leftStatusPanel != null) {
            leftStatusPanel.release();
        }
        if(rightStatusPanel != null) { 
            rightStatusPanel.release();
        }
        
        while(undoManager.hasGroups())
        {
            undoManager.undo();
        }
        shutdown(1);
        session.refresh();
    }
    
    private boolean canUndo() {
        return !restricted && 
               undoManager.hasGroups();
    }

    private void shutdown(int action) {
        ToolTipManager.sharedInstance().unregisterComponent(leftTree);
        if(statusListener != null) {
            statusListener.setShown(false);
        }
        if(closeCallback != null) {
            closeCallback.onResult(action);
        }
        WindowStack.pop(session);
    }
    
    private void collectLeftSelection() {
        selectedNodes.clear();
        selectedItems.clear();
        selectedPaths = leftTree.getSelectionPaths();
        if(selectedPaths == null) return;
        
        for(TreePath path: selectedPaths)
        {
            TreeItem node = (TreeItem) path.getLastPathComponent();
            if(node instanceof ItemNode)
            {
                addItem(selectedNodes, (ItemNode) node);
            }
            if(node instanceof CachedItem)
            {
                CachedItem node2 = (CachedItem) node;
                selectedItems.add((VariantWeights) node2.getValue());
            }
        }
    }
    
    private void collectRightSelection() {
        rightSelection.clear();
        TreePath[] paths = rightTree.getSelectionPaths();
        if(paths == null) return;

        for(TreePath path: paths)
        {
            TreeItem item = (TreeItem) path.getLastPathComponent();
            if(item instanceof KeyNode)
            {
                addFolderItems(rightSelection, (KeyNode) item);
            }
            if(item instanceof ItemNode)
            {
                addItem(rightSelection, (ItemNode) item);
            }
        }
    }

    private void addFolderItems(Set<ModuleNode> items, KeyNode folderNode) {
        for(Object itemNode: ((Bookmark) folderNode.getValue()).getPages())
        {
            addRecursive(items, (ModuleNode) itemNode);
        }
    }

    private void addItem(Set<ModuleNode> items, ItemNode node) {
        addRecursive(items, (ModuleNode) node.getValue());
    }

    private void addRecursive(Set<ModuleNode> items, ModuleNode item) {
        if(!item.hasChildrenList())
        {
            items.add(item);
            return;
        }
        for(ModuleNode subNode: item.getChildren())
        {
            addRecursive(items, subNode);
        }
    }
        
    /**
     * Passes the objects of the paths stored by the last left selection
     * to the left tree.
     */
    private void removeSelected() {
        for(TreePath path: selectedPaths)
        {
            TreeItem node = (TreeItem) path.getLastPathComponent();
            leftTree.removeObject(node.getValue());
        }
    }
    
    private void updateLeftActions() {
        if(leftAction == null) return;
        
        TreePath[] paths = leftTree.getSelectionPaths();
        if(paths == null || paths.length == 0)
        {
            leftAction.reload();
            return;
        }
        
        List<Object> items = new ArrayList<>();
        for(TreePath path: paths)
        {
            TreeItem node = (TreeItem) path.getLastPathComponent();
            if(node instanceof RootNode)
            {
                leftAction.reload();
                return;
            }
            items.add(node.getValue());
        }
        leftAction.setItems(items);
    }
    
    private void updateRightActions() {
        if(rightAction == null) return;
        
        TreePath[] paths = leftTree.getSelectionPaths();
        if(paths == null || paths.length == 0)
        {
            rightAction.reload();
            return;
        }
        List<Object> items = new ArrayList<>();
        for(TreePath path: paths)
        {
            TreeItem node = (TreeItem) path.getLastPathComponent();
            if(node instanceof RootNode)
            {
                rightAction.reload();
                return;
            }
            items.add(node.getValue());
        }
        rightAction.setItems(items);
    }
    
    private void updateThirdActions() {
        if(thirdAction == null) return;
        
        TreePath[] paths = leftTree.getSelectionPaths();
        if(paths == null || paths.length == 0)
        {
            thirdAction.refresh();
            return;
        }
        
        List<Object> items = new ArrayList<>();
        for(TreePath path: paths)
        {
            TreeItem node = (TreeItem) path.getLastPathComponent();
            if(node instanceof RootNode)
            {
                thirdAction.refresh();
                return;
            }
            items.add(node.getValue());
        }
        
        thirdAction.showNodes(items);
    }

    private void refreshRowList() {
        if(selectionObserver == null) return;
        
        List<Node3> items = new ArrayList<>(leftTree.getRowCount());
        for(int i = 1; i < leftTree.getRowCount(); i++)
        {
            TreePath rowPath = leftTree.getPathForRow(i);
            TreeItem rowNode = (TreeItem) rowPath.getLastPathComponent();
            Object rowObject = rowNode.getValue();
            
            // a bookmark is listed only while its row is collapsed
            if(rowObject instanceof Bookmark && !leftTree.isExpanded(rowPath))
            {
                items.add(new Node3((Bookmark) rowObject));
            }
            if(rowObject instanceof ModuleNode)
            {
                items.add(new Node3((ModuleNode) rowObject));
            }
        }
        
        CycleRemover rowList = new CycleRemover(items);
        selectionObserver.selectItem(rowList);
    }
    
    public Navigator getUndoManager() {
        return undoManager;
    }
    
    /**
     * Expands the whole left tree.
     */
    public void reloadLeftTree() {
        leftTree.expandAll();
    }
    
    static ExpandableTree getLeftTree(MainFrame panel)
    {
        return panel.leftTree;
    }

    static TreeNodeRenderer getLeftRenderer(MainFrame panel)
    {
        return panel.leftRenderer;
    }

    static ExpandableTree getRightTree(MainFrame panel)
    {
        return panel.rightTree;
    }

    static TreeNodeRenderer getRightRenderer(MainFrame panel)
    {
        return panel.rightRenderer;
    }

    static Context2 getServices(MainFrame panel)
    {
        return panel.services;
    }

    static JFrame getFrame(MainFrame dialog)
    {
        return dialog.frame;
    }

    static Workspace getSession(MainFrame dialog)
    {
        return dialog.session;
    }

    static CachedTreeModel getLeftModel(MainFrame panel)
    {
        return panel.leftModel;
    }

    static void callCollectLeftSelection(MainFrame panel)
    {
        panel.collectLeftSelection();
    }

    static Set getSelectedNodes(MainFrame panel)
    {
        return panel.selectedNodes;
    }

    static void callCollectRightSelection(MainFrame panel)
    {
        panel.collectRightSelection();
    }

    static Set getRightSelection(MainFrame panel)
    {
        return panel.rightSelection;
    }

    static boolean isRestricted(MainFrame dialog)
    {
        return dialog.restricted;
    }

    static Set getSelectedItems(MainFrame panel)
    {
        return panel.selectedItems;
    }

    static Navigator getUndoManagerOf(MainFrame panel)
    {
        return panel.undoManager;
    }

    static void callRemoveSelected(MainFrame panel)
    {
        panel.removeSelected();
    }

    static ToolDialog getLeftAction(MainFrame panel)
    {
        return panel.leftAction;
    }

    static ToolDialog setLeftAction(MainFrame panel, ToolDialog dialog)
    {
        return panel.leftAction = dialog;
    }

    static String getTitleOf(MainFrame panel)
    {
        return panel.title;
    }

    static void callUpdateLeftActions(MainFrame panel)
    {
        panel.updateLeftActions();
    }

    static ToolDialog getRightAction(MainFrame panel)
    {
        return panel.rightAction;
    }

    static ToolDialog setRightAction(MainFrame panel, ToolDialog dialog)
    {
        return panel.rightAction = dialog;
    }

    static void callUpdateRightActions(MainFrame panel)
    {
        panel.updateRightActions();
    }

    static GraphDialog getThirdAction(MainFrame panel)
    {
        return panel.thirdAction;
    }

    static GraphDialog setThirdAction(MainFrame panel, GraphDialog dialog)
    {
        return panel.thirdAction = dialog;
    }

    static void callUpdateThirdActions(MainFrame panel)
    {
        panel.updateThirdActions();
    }

    static ChartDialog getSelectionObserver(MainFrame panel)
    {
        return panel.selectionObserver;
    }

    static ChartDialog setSelectionObserver(MainFrame panel, ChartDialog dialog)
    {
        return panel.selectionObserver = dialog;
    }

    static void callRefreshRowList(MainFrame panel)
    {
        panel.refreshRowList();
    }

    static GraphDialog2 getSpareAction(MainFrame panel)
    {
        return panel.spareAction;
    }

    static GraphDialog2 setSpareAction(MainFrame panel, GraphDialog2 dialog)
    {
        return panel.spareAction = dialog;
    }

    static DiagramWindow getStatusListener(MainFrame panel)
    {
        return panel.statusListener;
    }

    static DiagramWindow setStatusListener(MainFrame panel, DiagramWindow panel1)
    {
        return panel.statusListener = panel1;
    }

    static void callDispose(MainFrame panel)
    {
        panel.dispose();
    }

    static boolean callCanUndo(MainFrame panel)
    {
        return panel.canUndo();
    }

    static void callUndoAllAndClose(MainFrame panel)
    {
        panel.undoAllAndClose();
    }

    /** Whether the graphs of the window show each module's values under its name (DisplayAction switches it). */
    private boolean detailed;

    static boolean isDetailed(MainFrame panel)
    {
        return panel.detailed;
    }

    static boolean setDetailed(MainFrame panel, boolean detailed)
    {
        return panel.detailed = detailed;
    }

    /** Shows the trees anew after the links changed, and the tool dialogs with them. */
    static void refreshLinks(MainFrame panel)
    {
        panel.reloadLeftTree();
        panel.updateLeftActions();
        panel.updateRightActions();
        panel.updateThirdActions();
        panel.refreshRowList();
        if(panel.statusListener != null) panel.statusListener.refresh();
    }

    /**
     * The mouse on the left tree: a press of the popup button on a row selects the row (unless it is selected
     * already) and offers the window's tree action in a popup menu.
     */
    static class TreeClickHandler extends MouseAdapter
    {
        private final JTree tree;
        private final JPopupMenu menu;
        private Action action;

        TreeClickHandler(Workspace session, JTree tree)
        {
            this.tree = tree;
            this.menu = new JPopupMenu(session.getName2());
        }

        void setAction(Action action)
        {
            this.action = action;
            menu.removeAll();
            menu.add(action);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            showMenu(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showMenu(e);
        }

        private void showMenu(MouseEvent e)
        {
            if(!e.isPopupTrigger() || action == null) return;
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            if(path == null) return;
            if(!tree.isPathSelected(path)) tree.setSelectionPath(path);
            menu.show(tree, e.getX(), e.getY());
        }
    }

    /**
     * The settings menu's view of the link cycles of the project (BookmarkTreeBuilder): each cycle as a branch of
     * the modules it passes; choosing one selects its module in the left tree (TreeSelectionSync2).
     */
    static class TreePanel extends AbstractAction
    {
        final MainFrame frame;

        TreePanel(MainFrame frame)
        {
            this.frame = frame;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            JTree cycles = new JTree(new BookmarkTreeBuilder(frame.session).buildTree());
            cycles.addTreeSelectionListener(new TreeSelectionSync2(this));
            JDialog dialog = new JDialog(frame.frame, frame.title);
            dialog.getContentPane().add(new JScrollPane(cycles));
            dialog.setSize(Flags.dialogSize(dialog, 30, 60));
            dialog.setLocationRelativeTo(frame.frame);
            dialog.setVisible(true);
        }
    }

    /** Keeps the changes made so far: they stay when the window is reverted or closed later. */
    static class ApplyAction extends AbstractAction
    {
        private final MainFrame owner;

        ApplyAction(MainFrame owner)
        {
            this.owner = owner;
            setEnabled(!owner.restricted);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            owner.undoManager.clear();
            owner.session.refresh();
        }
    }

    /** Undoes every change kept since the window opened (or since the last apply); the window stays. */
    static class RevertAction extends AbstractAction
    {
        private final MainFrame owner;

        RevertAction(MainFrame owner)
        {
            this.owner = owner;
            setEnabled(!owner.restricted);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            while(owner.undoManager.hasGroups())
            {
                owner.undoManager.undo();
            }
            refreshLinks(owner);
        }
    }

    /** Closes the window as its close box does, asking first whether changes are kept. */
    static class CloseAction extends AbstractAction
    {
        private final MainFrame owner;

        CloseAction(MainFrame owner)
        {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            owner.frame.dispatchEvent(new WindowEvent(owner.frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    /** Edits the settings of the project (OptionsPanel); they are saved when the dialog is confirmed. */
    static class OptionsAction extends AbstractAction
    {
        private final MainFrame owner;

        OptionsAction(MainFrame owner)
        {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            OptionsPanel panel = new OptionsPanel(owner.session);
            if(JOptionPane.showConfirmDialog(owner.frame, panel, owner.title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
            {
                panel.saveSettings();
            }
        }
    }

    /** Shows the report of the modules' links (ReportExporter2), over the pages that the window keeps. */
    static class InfoAction extends AbstractAction
    {
        private final MainFrame owner;

        InfoAction(MainFrame owner)
        {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            new ReportExporter2(MainFrame.getFrame(owner), MainFrame.getServices(owner));
        }
    }

    /** Undoes the last change of the links (the undo manager enables it while there is one). */
    static class UndoAction extends AbstractAction
    {
        private final MainFrame owner;

        UndoAction(MainFrame owner)
        {
            super("<");
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            owner.undoManager.undo();
            refreshLinks(owner);
        }
    }

    /** Makes the last undone change of the links again. */
    static class RedoAction extends AbstractAction
    {
        private final MainFrame owner;

        RedoAction(MainFrame owner)
        {
            super(">");
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            owner.undoManager.redo();
            refreshLinks(owner);
        }
    }

    private static final String encodedStrings[];
    static
    {
        String as[] = new String[18];
        Arrays.fill(as, "");
        int l = 0;
        String s = "";
        int i1 = "".length();
        char j1 = '\u0005';
        int k1 = -1;
        nextPart:
        while (i1 > 0)
        {
            int key = 61;
            k1++;
            String s1 = s.substring(k1, k1 + j1);
            int phase = -1;
            while(true)
            {
                char[] chars = s1.toCharArray();
                int i2 = 0;
                do
                {
                    int mask;
                    switch(i2 % 7)
                    {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 34;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 50;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[i2] = (char) (chars[i2] ^ (key ^ mask));
                    i2++;
                }
                while(i2 < chars.length);
                String decoded = new String(chars).intern();
                if(phase == 0)
                {
                    as[l++] = decoded;
                    if((k1 += j1) >= i1)
                    {
                        break nextPart;
                    }
                    j1 = s.charAt(k1);
                }
                else
                {
                    as[l++] = decoded;
                    if((k1 += j1) < i1)
                    {
                        j1 = s.charAt(k1);
                        continue nextPart;
                    }
                    // switch to the second encoded block
                    s = "";
                    i1 = "".length();
                    j1 = '\u0005';
                    k1 = -1;
                }
                key = 72;
                k1++;
                s1 = s.substring(k1, k1 + j1);
                phase = 0;
            }
        }
        encodedStrings = as;
        leftTitle = TextUtil.getText(encodedStrings[12]).toUpperCase();
        rightTitle = TextUtil.getText(encodedStrings[1]).toUpperCase();
    }
}
