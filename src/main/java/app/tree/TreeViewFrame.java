package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeViewFrame implements ActivatableView
{
	// Strings are kept encoded and decoded once when the class is loaded.
	private static final String[] strings = decodeStrings();
	private static final String keyBindingName = TextUtil.translate(strings[27]);
	private static final String treeActionName = TextUtil.translate(strings[4]);
	private static final String[] keyBindingNames = new String[]{TreeViewFrame.keyBindingName, TreeViewFrame.treeActionName};
	private Workspace settings;
	private Context2 project;
	private boolean readOnly;
	private JFrame frame;
	private String filePath;
	private Callback listener;
	private DefaultTreeModel treeModel;
	private FilterableTree tree;
	private boolean active;
	private FileMenuAction fileMenuAction;
	private EditAction editAction;
	private ViewAction viewAction;
	private ExpandCollapseAction expandAllAction;
	private ExpandCollapseAction collapseAllAction;
	private SearchAction searchAction;
	private CopyAction copyAction;
	private PasteAction pasteAction;
	private DeleteAction deleteAction;
	private RenameAction renameAction;
	private SortAction sortAscendingAction;
	private SortAction sortDescendingAction;
	private MoveUpAction moveUpAction;
	private MoveDownAction moveDownAction;
	private List<ModuleNode> selectedItems = new ArrayList<ModuleNode>();
	private ExportAction exportAction;
	private ImportAction importAction;
	private PrintAction printAction;
	private ToolbarPanel statusPanel;
	private CollapsibleArea zoomSlider;
	private RowDescriber history = new RowDescriber();
	private int savedDismissDelay;

	public TreeViewFrame(Workspace settings, Callback listener, String filePath, GraphicsConfiguration config)
	{
		this.settings = settings;
		this.project = settings.getPages();
		this.listener = listener;

		this.readOnly = !Workspace.isActive(settings);

		NewItemAction newItem = new NewItemAction(this);
		this.fileMenuAction = new FileMenuAction(this);
		this.editAction = new EditAction(this);
		this.viewAction = new ViewAction(this);
		this.collapseAllAction = new ExpandCollapseAction(this, false);
		this.expandAllAction = new ExpandCollapseAction(this, true);
		this.searchAction = new SearchAction(this);
		this.copyAction = new CopyAction(this);
		this.pasteAction = new PasteAction(this);
		this.deleteAction = new DeleteAction(this);
		this.renameAction = new RenameAction(this);
		this.sortAscendingAction = new SortAction(this, true);
		this.sortDescendingAction = new SortAction(this, false);
		this.moveUpAction = new MoveUpAction(this);
		this.moveDownAction = new MoveDownAction(this);
		MergeNodesAction mergeNodes = new MergeNodesAction(this);
		this.exportAction = new ExportAction(this);
		this.importAction = new ImportAction(this);
		this.printAction = new PrintAction(this);

		LabelledAction shiftLeftLabel = new LabelledAction(this, strings[14]);
		LabelledAction shiftRightLabel = new LabelledAction(this, strings[24]);
		LabelledAction searchItemLabel = new LabelledAction(this, strings[17]);

		KeyBindingAction keyBindingAction = new KeyBindingAction(this);
		TreeShortcutAction treeShortcutAction = new TreeShortcutAction(this);
		TreeHotkeyAction treeHotkeyAction = new TreeHotkeyAction(this);
		MoveNodeAction moveNodesAction = new MoveNodeAction(this);
		ToggleNodeAction toggleNodeAction = new ToggleNodeAction(this);

		try
		{
			project.saveState();
			active = false;
			this.filePath = filePath;

			frame = TextUtil.createFrame(filePath, config);
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowCloseListener(this));

			Container contentPane = frame.getContentPane();

			JMenuBar menuBar = new JMenuBar();
			frame.setJMenuBar(menuBar);

			JMenu fileMenu = new JMenu(TextUtil.translate(strings[8], TextCase.Sentence));
			menuBar.add(fileMenu);

			if (Workspace.isActive(settings))
			{
				fileMenu.add(newItem);
				fileMenu.add(fileMenuAction);
			}

			fileMenu.add(editAction);

			if (Workspace.isActive(settings))
			{
				fileMenu.add(viewAction);
			}
			String[] s = strings;
			JMenu editMenu = new JMenu(TextUtil.translate(s[0], TextCase.Sentence));
			menuBar.add(editMenu);

			if (Workspace.isActive(settings))
			{
				JMenu expandMenu = new JMenu(TextUtil.translate(s[9]));
				editMenu.add(expandMenu);
				expandMenu.add(collapseAllAction);
				expandMenu.add(expandAllAction);
				expandMenu.add(searchAction);
				if (exportAction != null)
				{
					editMenu.add(exportAction);
				}
				if (importAction != null)
				{
					editMenu.add(importAction);
				}
				if (printAction != null)
				{
					editMenu.add(printAction);
				}
			}

			editMenu.add(copyAction);
			editMenu.add(mergeNodes);
			editMenu.add(pasteAction);

			if (Workspace.isActive(settings))
			{
				editMenu.add(deleteAction);

				if (Display.isStandard())
				{
					editMenu.add(renameAction);
				}
			}
			if (Workspace.isActive(settings))
			{
				JMenu shiftMenu = new JMenu(TextUtil.translate(strings[23]));
				editMenu.add(shiftMenu);
				shiftMenu.add(shiftLeftLabel);
				shiftMenu.add(shiftRightLabel);
				shiftMenu.add(searchItemLabel);
			}

			if (Workspace.isActive(settings))
			{
				JMenu sortMenu = new JMenu(String.format(strings[11], TextUtil.translate(strings[3]), TextUtil.translate(strings[1])));
				editMenu.add(sortMenu);
				sortMenu.add(sortAscendingAction);
				sortMenu.add(sortDescendingAction);
			}

			if (Workspace.isActive(settings))
			{
				JMenu moveMenu = new JMenu(TextUtil.translate(strings[15]));
				editMenu.add(moveMenu);
				moveMenu.add(moveUpAction);
				moveMenu.add(moveDownAction);
			}
			String[] s1 = strings;
			JMenu helpMenu = new JMenu(TextUtil.translate(s1[2], TextCase.Sentence));
			menuBar.add(helpMenu);
			helpMenu.add(new AboutAction(this));

			JMenu viewMenu = new JMenu(TextUtil.translate(s1[5], TextCase.Sentence));
			menuBar.add(viewMenu);
			viewMenu.add(new ZoomLevelAction(this, 0));
			viewMenu.add(new ZoomLevelAction(this, 1));
			if (Display.isStandard())
			{
				viewMenu.add(new ZoomLevelAction(this, 2));
			}

			tree = new TooltipTree(this, settings, this.buildTree(project));
			ToolTipManager tipManager = ToolTipManager.sharedInstance();
			savedDismissDelay = tipManager.getDismissDelay();
			tipManager.registerComponent(tree);
			tipManager.setDismissDelay(10 * 60 * 1000);

			if (exportAction != null)
			{
				KeyShortcuts.bindCopy(tree, exportAction);
			}
			if (importAction != null)
			{
				KeyShortcuts.bindCut(tree, importAction);
			}
			if (printAction != null)
			{
				KeyShortcuts.bindPaste(tree, printAction);
			}
			treeModel = (DefaultTreeModel) tree.getModel();

			tree.addSelectionRow(0);
			tree.addMouseListener(new TreeClickListener(this));
			treeModel.addTreeModelListener(new ModelChangeListener(project));
			tree.setCellRenderer(new ItemCellRenderer(settings));
			tree.expandAllVisible();

			JScrollPane scrollPane = new JScrollPane(tree);
			statusPanel = new ToolbarPanel(scrollPane, tree, TextUtil.translate(strings[19]), frame);
			contentPane.add(scrollPane, strings[10]);

			if (Workspace.isActive(settings))
			{
				KeyStroke keyBindingStroke = KeyStroke.getKeyStroke(strings[7]);
				tree.registerKeyboardAction(keyBindingAction, strings[27], keyBindingStroke, JComponent.WHEN_FOCUSED);
				KeyStroke treeShortcutStroke = KeyStroke.getKeyStroke(strings[12]);
				tree.registerKeyboardAction(treeShortcutAction, strings[25], treeShortcutStroke, JComponent.WHEN_FOCUSED);
				KeyStroke treeHotkeyStroke = KeyStroke.getKeyStroke(strings[26]);
				tree.registerKeyboardAction(treeHotkeyAction, strings[16], treeHotkeyStroke, JComponent.WHEN_FOCUSED);
				KeyStroke moveNodesStroke = KeyStroke.getKeyStroke(strings[18]);
				tree.registerKeyboardAction(moveNodesAction, strings[13], moveNodesStroke, JComponent.WHEN_FOCUSED);
				KeyStroke toggleNodeStroke = KeyStroke.getKeyStroke(strings[6]);
				tree.registerKeyboardAction(toggleNodeAction, strings[20], toggleNodeStroke, JComponent.WHEN_FOCUSED);
				TreeDragState dragnDrop = new TreeDragState(this, tree);
				new TreeDragSourceListener(dragnDrop, 2);
				new TreeDropTargetListener(settings, dragnDrop);
			}

			zoomSlider = new CollapsibleArea(1, 1);
			zoomSlider.setMaximumSize(zoomSlider.getPreferredSize());
			zoomSlider.addListener(new TreeActionListener(zoomSlider, tree));

			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable(false);
			toolbar.add(new RefreshAction(this));
			toolbar.add(zoomSlider);
			JButton undoButton = new JButton(new UndoAction(this));
			toolbar.add(undoButton);
			if (Display.isStandard())
			{
				toolbar.add(Box.createHorizontalStrut(5));
				JButton redoButton = new JButton(new RedoAction(this));
				toolbar.add(redoButton);
			}

			toolbar.add(Box.createHorizontalGlue());

			if (Workspace.isActive(settings))
			{
				toolbar.add(new ShowSelectedNodesAction(tree));
				toolbar.add(new FilterAction(this));
				toolbar.add(Box.createHorizontalStrut(10));
				toolbar.add(settings.getView());
				toolbar.add(Box.createHorizontalStrut(10));
			}

			toolbar.add(new HelpToolbarAction(this));
			toolbar.add(ButtonFactory.create(strings[21]));

			if (Workspace.isActive(settings))
			{
				toolbar.add(new DebugAction(this));
			}

			contentPane.add(toolbar, strings[22]);

			Flags.apply(frame);
			WindowStack.push(settings, frame);
		}
		catch (Exception e)
		{
			DialogReporter.reportError(this.filePath, e);
		}
	}

	private static String[] decodeStrings()
	{
		String[] decoded = new String[28];
		int count = decodeSegment(decoded, 0, "", 6, 87);
		decodeSegment(decoded, count, "", 10, 111);
		return decoded;
	}

	// Each entry is preceded by its length; the first length is passed in.
	private static int decodeSegment(String[] target, int count, String data, int firstLength, int key)
	{
		int length = firstLength;
		int position = -1;

		while (data.length() > 0)
		{
			position++;
			char[] chars = data.substring(position, position + length).toCharArray();
			int index = 0;
			do
			{
				chars[index] = (char) (chars[index] ^ (key ^ keyFor(index)));
				index++;
			}
			while (index < chars.length);

			target[count++] = new String(chars).intern();
			position += length;
			if (position >= data.length())
			{
				return count;
			}
			length = data.charAt(position);
		}
		return count;
	}

	private static int keyFor(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 12;
			case 1:
				return 125;
			case 2:
				return 42;
			case 3:
				return 71;
			case 4:
				return 96;
			case 5:
				return 100;
			default:
				return 41;
		}
	}

	private DefaultMutableTreeNode buildTree(Context2 project)
	{
		int blocker = TreeItem.getFlagOffset();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(project);

		for (Bookmark section : project.getGroups())
		{
			if (blocker == 0)
			{
				break;
			}
			root.add(this.buildSectionNode(section));
		}

		return root;
	}

	private MutableTreeNode buildSectionNode(Bookmark section)
	{
		int blocker = TreeItem.getFlag();
		DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(section);

		for (ModuleNode item : section.getPages())
		{
			if (blocker != 0)
			{
				break;
			}
			sectionNode.add(this.buildItemNode(item));
		}

		return sectionNode;
	}

	private MutableTreeNode buildItemNode(ModuleNode item)
	{
		DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(item);
		int blocker = TreeItem.getFlag();

		for (ModuleNode child : item.getChildren())
		{
			if (blocker != 0)
			{
				break;
			}
			itemNode.add(this.buildItemNode(child));
		}

		return itemNode;
	}

	List<DefaultMutableTreeNode> getSelectedNodes()
	{
		int blocker = TreeItem.getFlagOffset();
		List<DefaultMutableTreeNode> selectedNodes = new ArrayList<DefaultMutableTreeNode>();
		int[] rows = tree.getSelectionRows();

		if (rows != null && rows.length != 0)
		{
			Arrays.sort(rows);
			int[] sortedRows = rows;
			int rowCount = sortedRows.length;
			int index = 0;

			while (true)
			{
				if (index >= rowCount)
				{
					break;
				}
				int row = sortedRows[index];
				TreePath path = tree.getPathForRow(row);
				if (blocker == 0)
				{
					break;
				}
				selectedNodes.add((DefaultMutableTreeNode) path.getLastPathComponent());
				++index;
			}
		}

		return selectedNodes;
	}

	private void dispose()
	{
		ToolTipManager.sharedInstance().setDismissDelay(this.savedDismissDelay);
		this.statusPanel.refreshPanel();

		if (Workspace.isActive(settings))
		{
			settings.reset();

			if (Display.isEnterprise())
			{
				if (settings.hasChannel(Category.LOG))
				{
					settings.getChannel(Category.LOG).flush();
				}
			}

			if (Display.isEnterprise())
			{
				if (settings.hasChannel(Category.PHYS))
				{
					settings.getChannel(Category.PHYS).flush();
				}
			}

			if (Display.isEnterprise())
			{
				if (settings.hasChannel(Category.TEMPEST))
				{
					settings.getChannel(Category.TEMPEST).flush();
				}
			}

			settings.getHistory().flush();

			try
			{
				if (listener != null)
				{
					listener.onResult(0);
				}
			}
			catch (Exception e)
			{
				DialogReporter.reportError(filePath, e);
			}

			WindowStack.pop(settings);
		}
		else
		{
			if (listener != null)
			{
				listener.onResult(0);
			}
			WindowStack.pop(settings);
		}
	}

	private void forceClose()
	{
		ToolTipManager.sharedInstance().setDismissDelay(this.savedDismissDelay);

		this.statusPanel.refreshPanel();
		project.restoreState();

		if (listener != null)
		{
			listener.onResult(1);
		}

		WindowStack.pop(settings);
	}

	@Override
	public boolean isActive()
	{
		return Workspace.isActive(settings) && active;
	}

	@Override
	public void activate()
	{
		if (Workspace.isActive(settings))
		{
			active = true;
		}
	}

	private Set<ModuleNode> collectItems(Object object)
	{
		int blocker = TreeItem.getFlagOffset();
		Set<ModuleNode> items = new HashSet<ModuleNode>();

		if (object instanceof Context2)
		{
			addProjectItems(items, (Context2) object);
			if (blocker != 0)
			{
				return items;
			}
		}

		if (object instanceof Bookmark)
		{
			addSectionItems(items, (Bookmark) object);
			if (blocker != 0)
			{
				return items;
			}
		}

		if (object instanceof ModuleNode)
		{
			addItemTree(items, (ModuleNode) object);
		}

		return items;
	}

	private static void addProjectItems(Set<ModuleNode> items, Context2 project)
	{
		int blocker = TreeItem.getFlagOffset();

		for (Bookmark section : project.getGroups())
		{
			addSectionItems(items, section);
			if (blocker == 0)
			{
				break;
			}
		}
	}

	private static void addSectionItems(Set<ModuleNode> items, Bookmark section)
	{
		int blocker = TreeItem.getFlag();

		for (ModuleNode item : section.getPages())
		{
			addItemTree(items, item);
			if (blocker != 0)
			{
				break;
			}
		}
	}

	private static void addItemTree(Set<ModuleNode> items, ModuleNode item)
	{
		int blocker = TreeItem.getFlagOffset();
		items.add(item);

		if (item.hasChildrenList())
		{
			for (ModuleNode child : item.getChildren())
			{
				TreeViewFrame.addItemTree(items, child);
				if (blocker == 0)
				{
					break;
				}
			}
		}
	}

	static RowDescriber getHistory(TreeViewFrame view)
	{
		return view.history;
	}

	static Context2 getProject(TreeViewFrame view)
	{
		return view.project;
	}

	static FilterableTree getTree(TreeViewFrame view)
	{
		return view.tree;
	}

	static DefaultTreeModel getTreeModel(TreeViewFrame view)
	{
		return view.treeModel;
	}

	static Workspace getSettings(TreeViewFrame view)
	{
		return view.settings;
	}

	static JFrame getFrame(TreeViewFrame view)
	{
		return view.frame;
	}

	static String getFilePath(TreeViewFrame view)
	{
		return view.filePath;
	}

	static String[] getKeyBindingNames()
	{
		return keyBindingNames;
	}

	static boolean isReadOnly(TreeViewFrame view)
	{
		return view.readOnly;
	}

	static List<DefaultMutableTreeNode> selectedNodesOf(TreeViewFrame view)
	{
		return view.getSelectedNodes();
	}

	static Set<ModuleNode> collectItemsOf(TreeViewFrame view, Object object)
	{
		return view.collectItems(object);
	}

	static ViewAction getViewAction(TreeViewFrame view)
	{
		return view.viewAction;
	}

	static MoveDownAction getMoveDownAction(TreeViewFrame view)
	{
		return view.moveDownAction;
	}

	static List<ModuleNode> getSelectedItems(TreeViewFrame view)
	{
		return view.selectedItems;
	}

	static CollapsibleArea getZoomSlider(TreeViewFrame view)
	{
		return view.zoomSlider;
	}

	static void disposeView(TreeViewFrame view)
	{
		view.dispose();
	}

	static void forceCloseView(TreeViewFrame view)
	{
		view.forceClose();
	}

	static FileMenuAction getFileMenuAction(TreeViewFrame view)
	{
		return view.fileMenuAction;
	}

	static EditAction getEditAction(TreeViewFrame view)
	{
		return view.editAction;
	}

	static ExpandCollapseAction getExpandAllAction(TreeViewFrame view)
	{
		return view.expandAllAction;
	}

	static ExpandCollapseAction getCollapseAllAction(TreeViewFrame view)
	{
		return view.collapseAllAction;
	}

	static PrintAction getPrintAction(TreeViewFrame view)
	{
		return view.printAction;
	}

	static SearchAction getSearchAction(TreeViewFrame view)
	{
		return view.searchAction;
	}

	static ExportAction getExportAction(TreeViewFrame view)
	{
		return view.exportAction;
	}

	static ImportAction getImportAction(TreeViewFrame view)
	{
		return view.importAction;
	}

	static CopyAction getCopyAction(TreeViewFrame view)
	{
		return view.copyAction;
	}

	static PasteAction getPasteAction(TreeViewFrame view)
	{
		return view.pasteAction;
	}

	static DeleteAction getDeleteAction(TreeViewFrame view)
	{
		return view.deleteAction;
	}

	static RenameAction getRenameAction(TreeViewFrame view)
	{
		return view.renameAction;
	}

	static SortAction getSortAscendingAction(TreeViewFrame view)
	{
		return view.sortAscendingAction;
	}

	static SortAction getSortDescendingAction(TreeViewFrame view)
	{
		return view.sortDescendingAction;
	}

	static MoveUpAction getMoveUpAction(TreeViewFrame view)
	{
		return view.moveUpAction;
	}

	// The same accessors as instance calls, the form the frame's actions (MergeNodesAction, NewFolderAction,
	// MoveNodeAction) use.
	boolean isReadOnly() { return readOnly; }
	Context2 getProject() { return project; }
	Workspace getSettings() { return settings; }
	JFrame getFrame() { return frame; }
	String getFilePath() { return filePath; }
	FilterableTree getTree() { return tree; }
	DefaultTreeModel getTreeModel() { return treeModel; }
	Set<ModuleNode> collectItemsOf(Object object) { return collectItems(object); }
}
