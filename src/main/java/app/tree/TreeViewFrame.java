/*
 * Shows a workspace's pages as an editable Swing tree in its own frame: the root holds the
 * project, its children are folders (Bookmark), and below them are pages (ModuleNode) with their
 * own children. The constructor saves the project's state, then builds the actions, menus, tree,
 * key bindings and toolbar, and finally pushes the frame onto WindowStack. The nested actions then
 * move, copy, cut, paste, rename, sort and delete nodes through the shared DefaultTreeModel, and
 * the editing ones call activate() to mark the frame changed. Closing goes through dispose, which
 * keeps the changes and reports 0 to the callback, or through forceClose, which restores the saved
 * state and reports 1; both put back the tooltip delay and pop the window stack. When the
 * workspace is not active the frame is read-only: most editing menu entries, the key bindings and
 * drag and drop are left out, and copy and paste stay in the menu but disabled.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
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
	/**
	 * Translated once when the class loads, from entries of the decoded table; the strings field
	 * must be declared above, because static fields are initialized in text order.
	 */
	private static final String keyBindingName = TextUtil.translate(strings[27]);
	private static final String treeActionName = TextUtil.translate(strings[4]);
	/**
	 * Both translated names; getKeyBindingNames hands out this very array.
	 */
	private static final String[] keyBindingNames = new String[]{TreeViewFrame.keyBindingName, TreeViewFrame.treeActionName};
	private Workspace settings;
	private Context2 project;
	/**
	 * Fixed at construction as the opposite of Workspace.isActive(settings); the copy, paste, cut,
	 * delete, rename and sort actions read it for their enabled state, and the popup menu reads it
	 * to leave out editing entries.
	 */
	private boolean readOnly;
	private JFrame frame;
	private String filePath;
	private Callback listener;
	private DefaultTreeModel treeModel;
	private FilterableTree tree;
	/**
	 * Starts false and is set only by activate(); isActive() reports it only while the workspace
	 * is active.
	 */
	private boolean active;
	private NewFolderAction fileMenuAction;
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
	/**
	 * Pages remembered for the next paste; rememberSelected refills it, and pasteRemembered drops
	 * the entries it inserts as they are.
	 */
	private List<ModuleNode> selectedItems = new ArrayList<ModuleNode>();
	private ExportAction exportAction;
	private ImportAction importAction;
	private PrintAction printAction;
	private ToolbarPanel statusPanel;
	private CollapsibleArea zoomSlider;
	private RowDescriber history = new RowDescriber();
	/**
	 * The shared tooltip dismiss delay that was in force before this frame raised it; dispose and
	 * forceClose put it back.
	 */
	private int savedDismissDelay;

	public TreeViewFrame(Workspace settings, Callback listener, String filePath, GraphicsConfiguration config)
	{
		this.settings = settings;
		// The project is the workspace's pages, taken once; buildTree, collectItems, saveState and
		// restoreState all work on this object.
		this.project = settings.getPages();
		this.listener = listener;

		// The menus below call Workspace.isActive again each time rather than reading this field.
		this.readOnly = !Workspace.isActive(settings);

		NewFolderAction newItem = new NewFolderAction(this, false);
		this.fileMenuAction = new NewFolderAction(this, true);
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
			// Saves the project before anything can edit it, so forceClose can bring it back with
			// restoreState.
			project.saveState();
			active = false;
			this.filePath = filePath;

			frame = TextUtil.createFrame(filePath, config);
			// The window system leaves the frame open on close, and the close event goes to
			// WindowCloseListener instead.
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowCloseListener(this));

			Container contentPane = frame.getContentPane();

			JMenuBar menuBar = new JMenuBar();
			frame.setJMenuBar(menuBar);

			JMenu fileMenu = new JMenu(TextUtil.translate(strings[8], TextCase.Sentence));
			menuBar.add(fileMenu);

			// Entries that change the project are added only while the workspace is active.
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
				// The sort menu's title is a format string from the table, filled with two
				// translated strings.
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
			// Entries for levels 1 and 2 are always there; the third entry is added only under the
			// standard display.
			viewMenu.add(new ZoomLevelAction(this, 0));
			viewMenu.add(new ZoomLevelAction(this, 1));
			if (Display.isStandard())
			{
				viewMenu.add(new ZoomLevelAction(this, 2));
			}

			// The tree starts from the project as buildTree lays it out: root, folders, pages and
			// their children.
			tree = new TooltipTree(this, settings, this.buildTree(project));
			ToolTipManager tipManager = ToolTipManager.sharedInstance();
			// The ToolTipManager is shared by the whole application, so the old delay is kept and
			// restored on close; the new one is 10 * 60 * 1000 = 600000 ms, ten minutes, so the
			// tree's tooltips stay up while they are read.
			savedDismissDelay = tipManager.getDismissDelay();
			tipManager.registerComponent(tree);
			tipManager.setDismissDelay(10 * 60 * 1000);

			// exportAction, importAction and printAction are bound to the tree's copy, cut and
			// paste keys through KeyShortcuts.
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
			// The model comes from the tree itself, so every edit below goes through the model
			// that the tree displays.
			treeModel = (DefaultTreeModel) tree.getModel();

			// Row 0 is the root, which is selected at the start.
			tree.addSelectionRow(0);
			tree.addMouseListener(new TreeClickListener(this));
			// Every change made through treeModel is reported to this listener, which is given the
			// project.
			treeModel.addTreeModelListener(new ModelChangeListener(project));
			tree.setCellRenderer(new ItemCellRenderer(settings));
			tree.expandAllVisible();

			JScrollPane scrollPane = new JScrollPane(tree);
			statusPanel = new ToolbarPanel(scrollPane, tree, TextUtil.translate(strings[19]), frame);
			contentPane.add(scrollPane, TextUtil.place(strings[10]));

			// Key bindings and drag and drop exist only while the workspace is active, and each
			// binding fires only while the tree has focus.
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
				// The drag state is shared by the drag source and the drop target listeners;
				// neither listener is kept in a field.
				TreeDragState dragnDrop = new TreeDragState(this, tree);
				new TreeDragSourceListener(dragnDrop, 2);
				new TreeDropTargetListener(settings, dragnDrop);
			}

			zoomSlider = new CollapsibleArea(1, 1);
			// Caps the width at the preferred size, so the toolbar does not stretch it.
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

			// The glue pushes everything added after it to the far end of the toolbar.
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

			contentPane.add(toolbar, TextUtil.place(strings[22]));

			Flags.apply(frame);
			// Pushed last, so the frame reaches the window stack only when every step above has
			// succeeded; dispose and forceClose pop it.
			WindowStack.push(settings, frame);
		}
		catch (Exception e)
		{
			// Any failure while building is reported instead of thrown, and fields assigned after
			// the failing step stay null.
			DialogReporter.reportError(this.filePath, e);
		}
	}

	/**
	 * Builds the 28-entry string table. Every entry starts as the empty string, so an entry never
	 * written reads as empty rather than null. The second segment fills entries from the count the
	 * first one returned, so the two segments sit back to back.
	 */
	private static String[] decodeStrings()
	{
		String[] decoded = new String[28];
		Arrays.fill(decoded, "");
		int count = decodeSegment(decoded, 0, "", 6, 87);
		decodeSegment(decoded, count, "", 10, 111);
		return decoded;
	}

	// Each entry is preceded by its length; the first length is passed in.
	private static int decodeSegment(String[] target, int count, String data, int firstLength, int key)
	{
		// Layout of data: the first entry takes firstLength chars from position 0, and right after
		// each entry comes one char whose code is the next entry's length. For a first length of
		// 6, chars 0 to 5 are entry 0, char 6 gives the length n of entry 1, and entry 1 fills
		// positions 7 to 6 + n.
		int length = firstLength;
		// Starts one before 0 because each pass first steps forward: onto 0 at the start, and past
		// the length char after that.
		int position = -1;

		while (data.length() > 0)
		{
			position++;
			char[] chars = data.substring(position, position + length).toCharArray();
			int index = 0;
			do
			{
				// Each char is XORed with key combined with keyFor of its place in the entry, and
				// the place restarts at 0 for every entry. The do-while touches chars[0] before it
				// tests, so every length must be at least 1.
				chars[index] = (char) (chars[index] ^ (key ^ keyFor(index)));
				index++;
			}
			while (index < chars.length);

			// Interned, so equal entries are the same String object.
			target[count++] = new String(chars).intern();
			position += length;
			// Ends when the entry just read runs to the end of data with no length char after it;
			// the returned count is the next free slot.
			if (position >= data.length())
			{
				return count;
			}
			length = data.charAt(position);
		}
		return count;
	}

	/**
	 * Cycles through seven values by index % 7, so index 7 gets the same value as index 0, and
	 * index 8 the same as index 1.
	 */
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

	/**
	 * The root holds the project itself and gets one child per group, each group node holding its
	 * pages; buildItemNode adds each page's children to any depth.
	 */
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

	/**
	 * Recursive: builds the page's whole subtree. Copy and paste also use it to put a page, with
	 * the children it has, into the model.
	 */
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

	/**
	 * Returns the selected nodes in row order, top to bottom, and an empty list when nothing is
	 * selected (getSelectionRows then gives null or no rows).
	 */
	List<DefaultMutableTreeNode> getSelectedNodes()
	{
		int blocker = TreeItem.getFlagOffset();
		List<DefaultMutableTreeNode> selectedNodes = new ArrayList<DefaultMutableTreeNode>();
		int[] rows = tree.getSelectionRows();

		if (rows != null && rows.length != 0)
		{
			// Selection rows need not come back sorted; sorting lets callers see the nodes as they
			// appear on screen, which moveSelected relies on.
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

	/**
	 * Closes and keeps the changes: the project is not restored, the listener hears 0, and the
	 * frame leaves the window stack.
	 */
	private void dispose()
	{
		// The shared tooltip delay goes back first, in both branches below and in forceClose too.
		ToolTipManager.sharedInstance().setDismissDelay(this.savedDismissDelay);
		this.statusPanel.refreshPanel();

		// Only an active workspace resets the settings and flushes its channels and history; a
		// read-only frame just reports and leaves.
		if (Workspace.isActive(settings))
		{
			settings.reset();

			// Each channel is flushed only under the enterprise display, and only when the
			// settings have that channel.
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

			// A failure in the listener is reported rather than thrown, so the pop below still
			// runs.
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

	/**
	 * Closes and takes back every change: restoreState returns the project to what saveState kept
	 * in the constructor, and the listener hears 1 where dispose sends 0.
	 */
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
		// True only when the workspace is active and some edit has called activate() since the
		// frame opened.
		return Workspace.isActive(settings) && active;
	}

	@Override
	public void activate()
	{
		// Does nothing in a read-only workspace, so isActive stays false there.
		if (Workspace.isActive(settings))
		{
			active = true;
		}
	}

	/**
	 * Collects every page at or below the object: all pages of a project, all pages of a folder,
	 * or a page with its descendants; any other object gives an empty set. The HashSet drops pages
	 * already seen, as ModuleNode's equality decides.
	 */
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

		// Descends only into a page that has a children list.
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

	/**
	 * The static accessors below hand the frame's fields and private methods to code that holds a
	 * TreeViewFrame. Each one returns the live field, so a change made through the result, such as
	 * to the list from getSelectedItems, changes the frame.
	 */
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

	/**
	 * Returns the very array held in the static field, not a copy.
	 */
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

	static NewFolderAction getFileMenuAction(TreeViewFrame view)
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

	// Whether a node of the pages tree may take the object as a child: the root takes folders; a folder, and a page
	// with its own child list, take pages.
	static boolean canHold(Object parent, Object child)
	{
		// A child that is neither a folder nor a page, such as a project, gives false.
		if (child instanceof Bookmark)
		{
			return parent instanceof Context2;
		}
		return child instanceof ModuleNode
				&& (parent instanceof Bookmark || parent instanceof ModuleNode && ((ModuleNode) parent).hasChildrenList());
	}

	// Opens the editor of the selected folder (EntryEditDialog2) or page (LoginForm); the tree shows what it keeps.
	void editSelected()
	{
		// Edits only a single selection; no selection or several selected nodes do nothing.
		List<DefaultMutableTreeNode> nodes = getSelectedNodes();
		if (nodes.size() != 1)
		{
			return;
		}
		DefaultMutableTreeNode node = nodes.get(0);
		// On result 0 the node is redrawn and the frame is marked changed; any other result leaves
		// both alone.
		Callback edited = result -> {
			if (result == 0)
			{
				treeModel.nodeChanged(node);
				activate();
			}
		};
		if (node.getUserObject() instanceof Bookmark)
		{
			new EntryEditDialog2(settings, (Bookmark) node.getUserObject(), edited, frame, filePath, frame.getGraphicsConfiguration());
		}
		else if (node.getUserObject() instanceof ModuleNode)
		{
			new LoginForm((ModuleNode) node.getUserObject(), edited, filePath, frame.getGraphicsConfiguration());
		}
	}

	// Moves the node to the position where the node there may take it, and selects it; tells whether it moved.
	boolean moveTo(DefaultMutableTreeNode node, TreePosition position)
	{
		// A null position, or a parent that may not take the node, leaves the node where it is and
		// returns false.
		if (position == null || !canHold(position.node.getUserObject(), node.getUserObject()))
		{
			return false;
		}
		treeModel.removeNodeFromParent(node);
		// Removing the node can shrink the target's child count when it was a child there, so the
		// index is capped: index 3 on a parent left with 2 children inserts at 2.
		treeModel.insertNodeInto(node, position.node, Math.min(position.index, position.node.getChildCount()));
		tree.addSelectionPath(new TreePath(node.getPath()));
		activate();
		return true;
	}

	// Moves each selected node up (a step back) or down; the nodes keep their order.
	void moveSelected(boolean up)
	{
		List<DefaultMutableTreeNode> nodes = getSelectedNodes();
		// When moving down, the lowest node goes first so that neighbours do not swap. For
		// example, with A and B selected above C and each move going one place down, B passes C
		// and then A takes B's old place, giving C, A, B. Moving up keeps the top-down order for
		// the same reason.
		if (!up)
		{
			java.util.Collections.reverse(nodes);
		}
		// The selection is cleared and rebuilt: moveTo selects each node it moves, and the loop
		// reselects each node that could not move.
		tree.clearSelection();
		for (DefaultMutableTreeNode node : nodes)
		{
			if (!moveTo(node, up ? TreeNavigator.previousPosition(node) : TreeNavigator.nextPosition(node)))
			{
				tree.addSelectionPath(new TreePath(node.getPath()));
			}
		}
	}

	// Remembers the selected pages for a paste; a cut takes them out of the tree as well.
	void rememberSelected(boolean cut)
	{
		// Drops the previously remembered pages; only pages are kept, so folders and the root are
		// skipped.
		selectedItems.clear();
		for (DefaultMutableTreeNode node : getSelectedNodes())
		{
			if (node.getUserObject() instanceof ModuleNode)
			{
				selectedItems.add((ModuleNode) node.getUserObject());
				// The list of nodes was taken before any removal, so cutting one node does not
				// change which nodes are visited.
				if (cut && node.getParent() != null)
				{
					treeModel.removeNodeFromParent(node);
					activate();
				}
			}
		}
	}

	// Puts the remembered pages into the selected node, or after it where it takes no pages: pages cut out go in as
	// they are (once), pages still in the project as copies.
	void pasteRemembered(boolean after)
	{
		List<DefaultMutableTreeNode> nodes = getSelectedNodes();
		if (nodes.size() != 1 || selectedItems.isEmpty())
		{
			return;
		}
		DefaultMutableTreeNode target = nodes.get(0);
		// By default the pages go in as the last children of the selected node.
		int index = target.getChildCount();
		// All remembered entries are pages, so the first one decides for all. When pasting after,
		// or where the node takes no pages, the target becomes its parent and the index becomes
		// the place right after the node; the root has no parent, so the paste ends there.
		if (after || !canHold(target.getUserObject(), selectedItems.get(0)))
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target.getParent();
			if (parent == null)
			{
				return;
			}
			index = parent.getIndex(target) + 1;
			target = parent;
		}
		// Checked again, because the parent may not take pages either, as a project root does not.
		if (!canHold(target.getUserObject(), selectedItems.get(0)))
		{
			return;
		}
		tree.clearSelection();
		// Iterates over a copy, because the loop changes selectedItems.
		for (ModuleNode item : new ArrayList<ModuleNode>(selectedItems))
		{
			// A page the project still holds goes in as a copy and stays remembered for further
			// pastes, moved to the end of the list. A page the project no longer holds goes in
			// itself and is dropped from the list, so it appears in the tree at most once.
			ModuleNode pasted = project.containsItem(item) ? new ModuleNode(item) : item;
			selectedItems.remove(item);
			if (pasted != item)
			{
				selectedItems.add(item);
			}
			// index++ keeps several pasted pages in their remembered order, one after another.
			treeModel.insertNodeInto(buildItemNode(pasted), target, index++);
			tree.revealNode(pasted);
		}
		activate();
	}

	// Asks for a text; empty when none is given.
	private String askText(String value)
	{
		// The dialog shows no message, the file path as its title and value as the starting text;
		// cancel gives null.
		Object text = javax.swing.JOptionPane.showInputDialog(frame, null, filePath, javax.swing.JOptionPane.QUESTION_MESSAGE,
				null, null, value);
		// Cancel and blank input both give the empty string, which callers take as nothing to do.
		return text == null ? "" : text.toString().trim();
	}

	// The nodes whose name holds the text, in the tree's order.
	private List<DefaultMutableTreeNode> findNodes(String text)
	{
		List<DefaultMutableTreeNode> found = new ArrayList<DefaultMutableTreeNode>();
		// A preorder walk from the root, so matches come parent before child and in tree order,
		// with the root included.
		java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) treeModel.getRoot()).preorderEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// Matches case-insensitively on each node object's toString, using the default locale,
			// and an empty text matches nothing. For example, "log" matches a node shown as
			// "Catalog".
			if (!text.isEmpty() && String.valueOf(node.getUserObject()).toLowerCase().contains(text.toLowerCase()))
			{
				found.add(node);
			}
		}
		return found;
	}

	/** Shows what the selected page holds (its name, tags, links and profile), as its tooltip tells it. */
	static class ViewAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		ViewAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Only the first selected page is shown; folders and the root are skipped.
			for (DefaultMutableTreeNode node : owner.getSelectedNodes())
			{
				if (node.getUserObject() instanceof ModuleNode)
				{
					ModuleNode item = (ModuleNode) node.getUserObject();
					// The text comes from the frame's RowDescriber for that page.
					new HelpDialog(item.getName(), owner.history.describe(item), owner.frame.getGraphicsConfiguration()).send();
					return;
				}
			}
		}
	}

	/** Opens (expand) or closes (collapse) every node of the tree below the root. */
	static class ExpandCollapseAction extends AbstractAction
	{
		private final TreeViewFrame owner;
		private final boolean expand;

		ExpandCollapseAction(TreeViewFrame owner, boolean expand)
		{
			this.owner = owner;
			this.expand = expand;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (expand)
			{
				// getRowCount is read on every pass, so rows that an expansion makes visible are
				// visited and expanded too, and the whole tree opens.
				for (int row = 0; row < owner.tree.getRowCount(); row++)
				{
					owner.tree.expandRow(row);
				}
				return;
			}
			// Walks bottom-up, so a collapse never moves a row that has not been visited yet. It
			// stops above row 0, so the root stays open with its folders showing.
			for (int row = owner.tree.getRowCount() - 1; row > 0; row--)
			{
				owner.tree.collapseRow(row);
			}
		}
	}

	/** Opens the tree's search box (as Ctrl+F does). */
	static class SearchAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		SearchAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			ToolbarPanel.open(owner.statusPanel);
		}
	}

	/** Puts a copy of each selected page right after it. */
	static class CopyAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		CopyAction(TreeViewFrame owner)
		{
			this.owner = owner;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
			owner.tree.clearSelection();
			for (DefaultMutableTreeNode node : nodes)
			{
				// The root (which has no parent) and folders are not copied. Each copy goes
				// directly after its original, with whatever children the copy has built in by
				// buildItemNode; the node list was taken first, so copies are never copied again.
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				if (node.getUserObject() instanceof ModuleNode && parent != null)
				{
					ModuleNode copy = new ModuleNode((ModuleNode) node.getUserObject());
					owner.treeModel.insertNodeInto(owner.buildItemNode(copy), parent, parent.getIndex(node) + 1);
					owner.tree.revealNode(copy);
					owner.activate();
				}
			}
		}
	}

	/** Puts the pages remembered by a copy or cut after the selected node, at its level. */
	static class PasteAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		PasteAction(TreeViewFrame owner)
		{
			this.owner = owner;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Always pastes after the selected node, at its level, never into it.
			owner.pasteRemembered(true);
		}
	}

	/** Takes the selected folders and pages out of the project, once the user confirms it. */
	static class DeleteAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		DeleteAction(TreeViewFrame owner)
		{
			this.owner = owner;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
			// The root is taken out of the list, so it can never be removed.
			nodes.remove(owner.treeModel.getRoot());
			if (nodes.isEmpty() || DialogReporter.askConfirmation(owner.frame, owner.filePath))
			{
				return;
			}
			for (DefaultMutableTreeNode node : nodes)
			{
				if (node.getParent() != null)
				{
					owner.treeModel.removeNodeFromParent(node);
				}
			}
			owner.activate();
		}
	}

	/** Renames the selected folder or page; a page takes only a name that no other page has. */
	static class RenameAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		RenameAction(TreeViewFrame owner)
		{
			this.owner = owner;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
			if (nodes.size() != 1)
			{
				return;
			}
			DefaultMutableTreeNode node = nodes.get(0);
			Object object = node.getUserObject();
			if (!(object instanceof ModuleNode) && !(object instanceof Bookmark))
			{
				return;
			}
			// The dialog starts with the page's name or the folder's title.
			String name = owner.askText(object instanceof ModuleNode ? ((ModuleNode) object).getName() : ((Bookmark) object).getTitle());
			if (name.isEmpty())
			{
				return;
			}
			if (object instanceof ModuleNode)
			{
				// A page name already found in the project is refused with a warning, and nothing
				// changes.
				if (owner.project.findItem(name) != null)
				{
					DialogReporter.showWarning(owner.frame, name, owner.filePath);
					return;
				}
				((ModuleNode) object).rename(name);
			}
			else
			{
				((Bookmark) object).setTitle(name);
			}
			// nodeChanged redraws the row with the new text.
			owner.treeModel.nodeChanged(node);
			owner.activate();
		}
	}

	/** Sorts the children of the selected node (the folders, where the root is selected) by name. */
	static class SortAction extends AbstractAction
	{
		private final TreeViewFrame owner;
		private final boolean ascending;

		SortAction(TreeViewFrame owner, boolean ascending)
		{
			this.owner = owner;
			this.ascending = ascending;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
			// With exactly one node selected its children are sorted; with none or several
			// selected, the root's folders are sorted.
			DefaultMutableTreeNode parent = nodes.size() == 1 ? nodes.get(0) : (DefaultMutableTreeNode) owner.treeModel.getRoot();
			List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
			for (int index = 0; index < parent.getChildCount(); index++)
			{
				children.add((DefaultMutableTreeNode) parent.getChildAt(index));
			}
			// Names are each node object's toString compared as plain Strings, so case counts:
			// "Zeta" sorts before "alpha".
			java.util.Comparator<DefaultMutableTreeNode> byName = java.util.Comparator.comparing(node -> String.valueOf(node.getUserObject()));
			children.sort(ascending ? byName : byName.reversed());
			// Puts each sorted child into place from the front. For [C, A, B], A moves to 0 giving
			// [A, C, B], then B moves to 1 giving [A, B, C], and C is already in place. Places
			// before the index already match, so later moves never disturb them, and the frame is
			// marked changed only when something moves.
			for (int index = 0; index < children.size(); index++)
			{
				if (parent.getChildAt(index) != children.get(index))
				{
					owner.treeModel.removeNodeFromParent(children.get(index));
					owner.treeModel.insertNodeInto(children.get(index), parent, index);
					owner.activate();
				}
			}
		}
	}

	/** Cut: remembers the selected pages for a paste and takes them out of the tree. */
	static class ImportAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		ImportAction(TreeViewFrame owner)
		{
			this.owner = owner;
			setEnabled(!owner.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			owner.rememberSelected(true);
		}
	}

	/** A menu entry that names a key of the tree (the moves that only keys do); it does nothing itself. */
	static class LabelledAction extends AbstractAction
	{
		LabelledAction(TreeViewFrame owner, String label)
		{
			TextUtil.initAction(this, label);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
		}
	}

	/** The key that shows the selected page (the view action). */
	static class KeyBindingAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		KeyBindingAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			owner.viewAction.actionPerformed(e);
		}
	}

	/** The key that moves the selected nodes up. */
	static class TreeShortcutAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		TreeShortcutAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			owner.moveSelected(true);
		}
	}

	/** The key that moves each selected node into the node before it, as its last child. */
	static class TreeHotkeyAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		TreeHotkeyAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Nodes come in the top-down order of getSelectedNodes; a node that cannot move keeps
			// its place and its selection.
			List<DefaultMutableTreeNode> nodes = owner.getSelectedNodes();
			owner.tree.clearSelection();
			for (DefaultMutableTreeNode node : nodes)
			{
				if (!owner.moveTo(node, TreeNavigator.previousSiblingEnd(node)))
				{
					owner.tree.addSelectionPath(new TreePath(node.getPath()));
				}
			}
		}
	}

	/** The key that opens a closed selected node and closes an open one. */
	static class ToggleNodeAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		ToggleNodeAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Each selected node is toggled on its own; expanding a leaf has no effect.
			for (DefaultMutableTreeNode node : owner.getSelectedNodes())
			{
				TreePath path = new TreePath(node.getPath());
				if (owner.tree.isExpanded(path))
				{
					owner.tree.collapsePath(path);
				}
				else
				{
					owner.tree.expandPath(path);
				}
			}
		}
	}

	/** Opens the tree down to a level: 0 the folders, 1 their pages, 2 the pages below them. */
	static class ZoomLevelAction extends AbstractAction
	{
		private final TreeViewFrame owner;
		private final int level;

		ZoomLevelAction(TreeViewFrame owner, int level)
		{
			this.owner = owner;
			this.level = level;
			// The label is the level plus one, and that is also the level set: the entry built
			// with 0 reads 1 and sets the slider to 1.
			TextUtil.initAction(this, String.valueOf(level + 1));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			owner.zoomSlider.setLevel(level + 1);
		}
	}

	/** The tree's mouse: a double click edits the node clicked, the popup trigger offers the frame's actions. */
	static class TreeClickListener extends MouseAdapter
	{
		private final TreeViewFrame owner;

		TreeClickListener(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// A double click on empty space, off any node, does nothing.
			if (e.getClickCount() == 2 && owner.tree.getPathForLocation(e.getX(), e.getY()) != null)
			{
				owner.editAction.actionPerformed(new ActionEvent(owner.tree, ActionEvent.ACTION_PERFORMED, null));
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			// Both press and release call showMenu, because platforms differ in which of the two
			// is the popup trigger.
			showMenu(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			showMenu(e);
		}

		private void showMenu(MouseEvent e)
		{
			TreePath path = owner.tree.getPathForLocation(e.getX(), e.getY());
			if (!e.isPopupTrigger() || path == null)
			{
				return;
			}
			// A right click outside the selection selects just that node; a right click inside a
			// multiple selection keeps it, so the actions work on all the selected nodes.
			if (!owner.tree.isPathSelected(path))
			{
				owner.tree.setSelectionPath(path);
			}
			JPopupMenu menu = new JPopupMenu();
			// The menu is built anew each time, and a read-only frame leaves out the new-folder
			// entry and every editing entry.
			if (!owner.readOnly)
			{
				menu.add(owner.fileMenuAction);
			}
			menu.add(owner.editAction);
			menu.add(owner.viewAction);
			menu.addSeparator();
			menu.add(owner.expandAllAction);
			menu.add(owner.collapseAllAction);
			menu.add(owner.searchAction);
			if (!owner.readOnly)
			{
				menu.addSeparator();
				menu.add(owner.exportAction);
				menu.add(owner.importAction);
				menu.add(owner.printAction);
				menu.add(owner.copyAction);
				menu.add(owner.pasteAction);
				menu.add(owner.deleteAction);
				menu.add(owner.renameAction);
				menu.addSeparator();
				menu.add(owner.sortAscendingAction);
				menu.add(owner.sortDescendingAction);
				menu.add(owner.moveUpAction);
				menu.add(owner.moveDownAction);
			}
			menu.show(owner.tree, e.getX(), e.getY());
		}
	}

	/** Builds the tree anew from the project's pages, opened to the chosen level. */
	static class RefreshAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		RefreshAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A new root built from the project replaces the whole content of the model, and rows
			// are then opened to the level the slider shows.
			owner.treeModel.setRoot(owner.buildTree(owner.project));
			owner.tree.expandRowsToDepth(owner.zoomSlider.getValue(), new int[] {0}, false);
		}
	}

	/** Opens the tree one level less (the button beside the level box). */
	static class UndoAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		UndoAction(TreeViewFrame owner)
		{
			super("<");
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Never goes below 1: from 3 it goes to 2, and from 1 it stays at 1.
			owner.zoomSlider.setLevel(Math.max(1, owner.zoomSlider.getValue() - 1));
		}
	}

	/** Opens the tree one level more. */
	static class RedoAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		RedoAction(TreeViewFrame owner)
		{
			super(">");
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// No upper limit is applied here.
			owner.zoomSlider.setLevel(owner.zoomSlider.getValue() + 1);
		}
	}

	/** Selects the nodes whose name holds the text that the user gives. */
	static class FilterAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		FilterAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Cancel or blank input gives an empty text, which matches nothing, so the selection
			// is only cleared.
			String text = owner.askText(null);
			owner.tree.clearSelection();
			for (DefaultMutableTreeNode node : owner.findNodes(text))
			{
				owner.tree.revealNode(node.getUserObject());
			}
		}
	}

	/** Closes the frame and keeps the changes. */
	static class HelpToolbarAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		HelpToolbarAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// dispose keeps the project's changes and the listener hears 0.
			owner.dispose();
		}
	}

	/** Closes the frame and takes back the changes made in it. */
	static class DebugAction extends AbstractAction
	{
		private final TreeViewFrame owner;

		DebugAction(TreeViewFrame owner)
		{
			this.owner = owner;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// forceClose returns the project to the state saved when the frame opened, and the
			// listener hears 1.
			owner.forceClose();
		}
	}
}
