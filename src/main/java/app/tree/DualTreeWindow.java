/*
 * Builds a window with two trees side by side: the left tree shows the session's page groups and
 * their shown items, and the right tree lists the reader's tags. Toolbar actions attach tags to,
 * or detach them from, the items selected on the left. The selected items and entries are rebuilt
 * from the trees on demand, before an action reads them. attachEntry and detachEntry change an
 * item's item set, refresh the change tracker and repaint the item's label leaf. The constructor
 * saves the page state and pushes the frame on the session's window stack. Cancel or confirm then
 * closes both panes, reports 0 or 1 to the callback and pops the stack, and the disposed flag
 * turns later calls into no-ops.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class DualTreeWindow {
	private final Callback callback;
	private final String title;
	private final JFrame frame;
	/**
	 * Set by cancel or confirm, so that a second close request returns at once instead of
	 * reporting to the callback or popping the window stack again.
	 */
	private boolean disposed;
	private final Workspace session;
	private final Context2 rootGroup;
	private final CategoryGroup rootSet;
	private final FilterableTree leftTree;
	/**
	 * Refilled by updateSelectedItems from the left tree's selection; actions read it only after
	 * asking for that refresh.
	 */
	private final Set<ModuleNode> selectedItems;
	private final FilterableTree rightTree;
	/**
	 * Refilled by updateSelectedEntries with the tags behind the right tree's selected nodes.
	 */
	private final Set<Tag> selectedEntries;
	private final ToolbarPanel leftPane;
	private final ToolbarPanel rightPane;
	/**
	 * Set by every attach or detach on an enabled item; hasChanges reports it only while the
	 * window is not read-only.
	 */
	private boolean modified;
	private final RowDescriber changeTracker;
	/**
	 * The shared tooltip dismiss delay as it was before the constructor raised it; cancel writes
	 * it back.
	 */
	private final int dismissDelay;
	/**
	 * True when the session is not active; it disables the reset and undo actions and masks
	 * modified in hasChanges.
	 */
	private final boolean readOnly;
	private static final String[] labels;

	// The labels are stored as length-prefixed chunks in two blocks; each character
	// is xored with the block key and a seven-step mask.
	static {
		// Every slot is prefilled so that labels never holds null, even when fewer chunks are read
		// than there are slots.
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 6;
		int position = -1;
		int key = 109;
		boolean secondBlock = false;
		// Each pass skips the length character at position, reads one chunk of chunkLength
		// characters, and takes the next length from the character after the chunk. When a block
		// runs out, the second block is loaded once, and after it the loop ends.
		while (dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 11;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = 19;
			position = -1;
			key = 39;
			secondBlock = true;
		}
		labels = decoded;
	}

	public DualTreeWindow(Workspace session, Callback callback, String title, GraphicsConfiguration configuration) {
		int flag = NodeGroup.getInverseFlag();
		this.disposed = false;
		this.selectedItems = new HashSet<ModuleNode>();
		this.selectedEntries = new HashSet<Tag>();
		this.changeTracker = new RowDescriber();
		this.session = session;
		this.callback = callback;
		this.rootGroup = session.getPages();
		// Snapshot of the page state taken here; confirm calls restoreState on the same group.
		this.rootGroup.saveState();
		this.modified = false;
		this.readOnly = !Workspace.isActive(session);
		this.rootSet = session.getReader();
		this.title = title;
		this.frame = TextUtil.createFrame(this.title, configuration);
		// 0 is DO_NOTHING_ON_CLOSE, so the frame does not close by itself and the registered
		// window listener decides what happens.
		this.frame.setDefaultCloseOperation(0);
		this.frame.addWindowListener(new DualTreeCloseListener(this, null));
		Container contentPane = this.frame.getContentPane();
		DefaultMutableTreeNode root = buildFolderTree(this.rootGroup);
		this.leftTree = new KnTooltipTree(this, session, root);
		this.leftTree.expandAllVisible();
		this.leftTree.addMouseListener(new TreeSelectionHandler2(this.leftTree, this.title));
		this.leftTree.setCellRenderer(new ItemCellRenderer(session));
		// The current delay is recorded before being raised to 600000 ms (ten minutes), so
		// tooltips on the left tree stay up while read; cancel restores the recorded value.
		ToolTipManager sharedInstance = ToolTipManager.sharedInstance();
		this.dismissDelay = sharedInstance.getDismissDelay();
		sharedInstance.registerComponent(this.leftTree);
		sharedInstance.setDismissDelay(600000);
		CollapsibleArea collapseAllBtn = new CollapsibleArea(1, 1);
		collapseAllBtn.setMaximumSize(collapseAllBtn.getPreferredSize());
		collapseAllBtn.addListener(new TreeActionListener(collapseAllBtn, this.leftTree));
		RefreshAction3 refreshLeftBtn = new RefreshAction3(this);
		Box leftPanel = Box.createVerticalBox();
		JToolBar searchToolbar = new JToolBar();
		searchToolbar.setFloatable(false);
		searchToolbar.add(collapseAllBtn);
		searchToolbar.add(Box.createHorizontalGlue());
		searchToolbar.add(refreshLeftBtn);
		leftPanel.add(searchToolbar);
		leftPanel.add(new JScrollPane(this.leftTree));
		DefaultMutableTreeNode rightRoot = buildRootNode();
		this.rightTree = new FilterableTree(session, rightRoot);
		this.rightTree.addMouseListener(new ItemMouseListener(this.rightTree));
		this.rightTree.setCellRenderer(new ItemCellRenderer(session));
		CollapsibleArea expandCollapseBtn = new CollapsibleArea(1, 1);
		expandCollapseBtn.setMaximumSize(expandCollapseBtn.getPreferredSize());
		expandCollapseBtn.addListener(new TreeActionListener(expandCollapseBtn, this.rightTree));
		Box rightPanel = Box.createVerticalBox();
		JToolBar rightToolbar = new JToolBar();
		rightToolbar.setFloatable(false);
		rightToolbar.add(new ResetSelectionAction(this.rightTree));
		rightToolbar.add(expandCollapseBtn);
		rightToolbar.add(Box.createHorizontalGlue());
		rightToolbar.add(new ReloadAction(this));
		rightPanel.add(rightToolbar);
		rightPanel.add(new JScrollPane(this.rightTree));
		// The panes pair each panel with its tree and a translated title; cancel and confirm close
		// both.
		this.leftPane = new ToolbarPanel(leftPanel, this.leftTree, TextUtil.translate(labels[2]), this.frame);
		this.rightPane = new ToolbarPanel(rightPanel, this.rightTree, TextUtil.translate(labels[1]), this.frame);
		// 1 is HORIZONTAL_SPLIT, so the item tree sits left of the tag tree.
		JSplitPane splitPane = new JSplitPane(1, leftPanel, rightPanel);
		contentPane.add(splitPane, TextUtil.place(labels[0]));
		JToolBar actionBar = new JToolBar();
		actionBar.setFloatable(false);
		actionBar.add(Box.createHorizontalStrut(10));
		actionBar.add(new JButton(new ConfirmAction(this)));
		actionBar.add(Box.createHorizontalGlue());
		actionBar.add(new ApplyAllAction(this));
		actionBar.add(Box.createHorizontalStrut(10));
		actionBar.add(new ResetAction(this));
		actionBar.add(Box.createHorizontalGlue());
		actionBar.add(session.getView());
		actionBar.add(Box.createHorizontalStrut(10));
		actionBar.add(new UndoAction(this));
		actionBar.add(ButtonFactory.create(labels[3]));
		actionBar.add(new ConditionalRefreshAction(this));
		contentPane.add(actionBar, TextUtil.place(labels[4]));
		Flags.apply(this.frame);
		// A proportional divider location depends on the split pane's current size, so it is set
		// after the frame is prepared; a resize weight of 0.5 shares extra width evenly.
		splitPane.setDividerLocation(0.5D);
		splitPane.setResizeWeight(0.5D);
		// The frame stays on the session's window stack until cancel or confirm pops it.
		WindowStack.push(session, this.frame);
		// When an override is present, the inverse flag read at the start, plus one, is stored as
		// the global flag.
		if (TextUtil.getOverride() != null) {
			flag++;
			NodeGroup.setGlobalFlag(flag);
		}
	}

	/**
	 * The root holds the group itself, with one child per bookmark from getGroups built by
	 * buildGroupNode; a zero global flag returns the bare root before anything is added.
	 */
	private DefaultMutableTreeNode buildFolderTree(Context2 group) {
		int flag = NodeGroup.getGlobalFlag();
		DefaultMutableTreeNode allTree = new DefaultMutableTreeNode(group);
		for (Bookmark item : group.getGroups()) {
			if (flag == 0) {
				return allTree;
			}
			allTree.add(buildGroupNode(item));
			if (flag == 0) {
				break;
			}
		}
		return allTree;
	}

	/**
	 * Only shown items get a node; with a zero global flag, only the first item is looked at.
	 */
	private DefaultMutableTreeNode buildGroupNode(Bookmark group) {
		int flag = NodeGroup.getGlobalFlag();
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode(group);
		Iterator iterator = group.getPages().iterator();
		while (iterator.hasNext()) {
			ModuleNode item = (ModuleNode) iterator.next();
			if (item.isShown()) {
				tree.add(buildItemNode(item));
			}
			if (flag == 0) {
				break;
			}
		}
		return tree;
	}

	/**
	 * An item without a children list first gets a leaf holding an ItemLabel, which renders its
	 * item set, so that leaf is the node's first leaf. Shown children are then added recursively,
	 * and a nonzero inverse flag stops after the first child.
	 */
	private DefaultMutableTreeNode buildItemNode(ModuleNode item) {
		int flag = NodeGroup.getInverseFlag();
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode(item);
		if (!item.hasChildrenList()) {
			tree.add(new DefaultMutableTreeNode(new ItemLabel(item)));
		}
		for (ModuleNode child : item.getChildren()) {
			if (child.isShown()) {
				tree.add(buildItemNode(child));
			}
			if (flag != 0) {
				break;
			}
		}
		return tree;
	}

	/**
	 * One leaf per tag of the reader's set, with no deeper levels; a zero global flag returns the
	 * bare root.
	 */
	private DefaultMutableTreeNode buildRootNode() {
		DefaultMutableTreeNode exists = new DefaultMutableTreeNode(this.rootSet);
		int flag = NodeGroup.getGlobalFlag();
		Iterator iterator = this.rootSet.getItems().iterator();
		while (iterator.hasNext()) {
			Tag item = (Tag) iterator.next();
			if (flag == 0) {
				return exists;
			}
			exists.add(buildEntryNode(item));
			if (flag == 0) {
				break;
			}
		}
		return exists;
	}

	private DefaultMutableTreeNode buildEntryNode(Tag item) {
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode(item);
		return tree;
	}

	/**
	 * Disabled items are left alone and do not mark the window modified. The tag is added before
	 * the tracker refresh, whereas detachEntry refreshes first. The item's first leaf, its
	 * ItemLabel when it has no children list, is then reported changed so its text is redrawn.
	 * findNode must locate the item, because its result is used without a null check.
	 */
	private void attachEntry(ModuleNode item, Tag entry) {
		if (!item.isEnabled()) {
			return;
		}
		item.getItemSet().add(entry);
		this.changeTracker.refresh(item);
		DefaultMutableTreeNode treeNode = this.leftTree.findNode(item);
		DefaultMutableTreeNode firstLeaf = treeNode.getFirstLeaf();
		((DefaultTreeModel)this.leftTree.getModel()).nodeChanged(firstLeaf);
		this.modified = true;
	}

	private void detachEntry(ModuleNode item, Tag entry) {
		if (!item.isEnabled()) {
			return;
		}
		this.changeTracker.refresh(item);
		item.getItemSet().remove(entry);
		DefaultMutableTreeNode treeNode = this.leftTree.findNode(item);
		DefaultMutableTreeNode firstLeaf = treeNode.getFirstLeaf();
		((DefaultTreeModel)this.leftTree.getModel()).nodeChanged(firstLeaf);
		this.modified = true;
	}

	/**
	 * Restores the tooltip delay, closes both panes, reports 0 to the callback if there is one,
	 * pops the session's window stack and marks the window disposed.
	 */
	private void cancel() {
		if (this.disposed) {
			return;
		}
		ToolTipManager.sharedInstance().setDismissDelay(this.dismissDelay);
		this.leftPane.close();
		this.rightPane.close();
		if (this.callback != null) {
			this.callback.onResult(0);
		}
		WindowStack.pop(this.session);
		this.disposed = true;
	}

	/**
	 * Same sequence as cancel, except that the page state saved in the constructor is restored and
	 * the callback receives 1.
	 */
	private void confirm() {
		if (this.disposed) {
			return;
		}
		this.leftPane.close();
		this.rightPane.close();
		this.rootGroup.restoreState();
		if (this.callback != null) {
			this.callback.onResult(1);
		}
		WindowStack.pop(this.session);
		this.disposed = true;
	}

	private boolean hasChanges() {
		return !this.readOnly && this.modified;
	}

	/**
	 * Each selected left path contributes the item found walking up from its node, plus the items
	 * below it. With no selection the set is left empty, and a zero global flag stops after the
	 * first path.
	 */
	private void updateSelectedItems() {
		int flag = NodeGroup.getGlobalFlag();
		this.selectedItems.clear();
		TreePath[] selectedPaths = this.leftTree.getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			return;
		}
		TreePath[] chosen = selectedPaths;
		int count = selectedPaths.length;
		int index = 0;
		while (index < count) {
			TreePath path = chosen[index];
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			addAncestorItem(node);
			addItemsUnder(node);
			index++;
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * With a nonzero global flag, the walk goes toward the root and stops after adding the first
	 * node whose user object is a ModuleNode, which may be start itself. With a zero flag, only
	 * start is examined.
	 */
	private void addAncestorItem(DefaultMutableTreeNode start) {
		int flag = NodeGroup.getGlobalFlag();
		DefaultMutableTreeNode cursor = start;
		while (cursor != null) {
			Object userObject = cursor.getUserObject();
			if (userObject instanceof ModuleNode) {
				this.selectedItems.add((ModuleNode)userObject);
				if (flag != 0) {
					break;
				}
			}
			cursor = (DefaultMutableTreeNode)cursor.getParent();
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * The node's item is added only when it has no children list; then each child is visited, so
	 * selecting a group collects the items below it that have no children list. For group, root
	 * and ItemLabel nodes the cast fails, the outer catch swallows that, and the walk still
	 * descends. A nonzero inverse flag stops after the first child.
	 */
	private void addItemsUnder(DefaultMutableTreeNode node) {
		int flag = NodeGroup.getInverseFlag();
		try {
			ModuleNode item = (ModuleNode)node.getUserObject();
			try {
				if (!item.hasChildrenList()) {
					this.selectedItems.add(item);
				}
			} catch (Exception exception) {
				throw passThrough(exception);
			}
		} catch (Exception exception) {
			// nodes whose user object is not an item are skipped
		}
		int childCount = node.getChildCount();
		int childIndex = 0;
		while (childIndex < childCount) {
			TreeNode child = node.getChildAt(childIndex);
			addItemsUnder((DefaultMutableTreeNode)child);
			++childIndex;
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Only nodes holding a Tag count, so a selected root node adds nothing; a zero global flag
	 * stops after the first path.
	 */
	private void updateSelectedEntries() {
		int flag = NodeGroup.getGlobalFlag();
		this.selectedEntries.clear();
		TreePath[] paths = this.rightTree.getSelectionPaths();
		if (paths == null || paths.length == 0) {
			return;
		}
		TreePath[] chosen = paths;
		int count = paths.length;
		int index = 0;
		while (index < count) {
			TreePath path = chosen[index];
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object userObject = node.getUserObject();
			if (userObject instanceof Tag) {
				this.selectedEntries.add((Tag)userObject);
			}
			++index;
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * Recurses into each enabled item from getAllItems; a nonzero inverse flag stops after the
	 * first item.
	 */
	private void collectItems(Set<ModuleNode> targets, Context2 group) {
		int flag = NodeGroup.getInverseFlag();
		Iterator iterator = group.getAllItems().iterator();
		while (iterator.hasNext()) {
			ModuleNode item;
			item = (ModuleNode)iterator.next();
			if (item.isEnabled()) {
				this.collectItems(targets, item);
			}
			if (flag != 0) break;
		}
	}

	/**
	 * Recurses into each enabled page of the bookmark; a zero global flag stops after the first
	 * page.
	 */
	private void collectItems(Set<ModuleNode> targets, Bookmark group) {
		int flag = NodeGroup.getGlobalFlag();
		Iterator iterator = group.getPages().iterator();
		while (iterator.hasNext()) {
			ModuleNode item;
			item = (ModuleNode)iterator.next();
			if (item.isEnabled()) {
				this.collectItems(targets, item);
			}
			if (flag == 0) break;
		}
	}

	/**
	 * The enabled check comes before the add, so a disabled item and its whole subtree are
	 * skipped. Children are visited only when the item has a children list, and a zero global flag
	 * stops after the first child.
	 */
	private void collectItems(Set<ModuleNode> targets, ModuleNode item) {
		int flag = NodeGroup.getGlobalFlag();
		if (!item.isEnabled()) {
			return;
		}
		targets.add(item);
		if (item.hasChildrenList()) {
			Iterator iterator = item.getChildren().iterator();
			while (iterator.hasNext()) {
				ModuleNode child;
				child = (ModuleNode)iterator.next();
				this.collectItems(targets, child);
				if (flag == 0) break;
			}
		}
	}

	/**
	 * Package-level static accessors that let the action, listener and tree classes reach this
	 * window's private state and methods.
	 */
	static RowDescriber getChangeTracker(DualTreeWindow window) {
		return window.changeTracker;
	}

	static FilterableTree getLeftTree(DualTreeWindow window) {
		return window.leftTree;
	}

	static FilterableTree getRightTree(DualTreeWindow window) {
		return window.rightTree;
	}

	static Context2 getRootGroup(DualTreeWindow window) {
		return window.rootGroup;
	}

	static void collectItemsOf(DualTreeWindow window, Set set, Context2 group) {
		window.collectItems(set, group);
	}

	static void collectItemsOf(DualTreeWindow window, Set set, Bookmark group) {
		window.collectItems(set, group);
	}

	static void collectItemsOf(DualTreeWindow window, Set set, ModuleNode item) {
		window.collectItems(set, item);
	}

	static CategoryGroup getRootSet(DualTreeWindow window) {
		return window.rootSet;
	}

	static boolean isReadOnly(DualTreeWindow window) {
		return window.readOnly;
	}

	static void refreshSelectedItems(DualTreeWindow window) {
		window.updateSelectedItems();
	}

	/**
	 * Returns the live set, whose contents change on the next refreshSelectedItems call.
	 */
	static Set getSelectedItems(DualTreeWindow window) {
		return window.selectedItems;
	}

	static void refreshSelectedEntries(DualTreeWindow window) {
		window.updateSelectedEntries();
	}

	static Set getSelectedEntries(DualTreeWindow window) {
		return window.selectedEntries;
	}

	static void addEntry(DualTreeWindow window, ModuleNode item, Tag entry) {
		window.attachEntry(item, entry);
	}

	static void removeEntry(DualTreeWindow window, ModuleNode item, Tag entry) {
		window.detachEntry(item, entry);
	}

	static void cancelWindow(DualTreeWindow window) {
		window.cancel();
	}

	static boolean hasPendingChanges(DualTreeWindow window) {
		return window.hasChanges();
	}

	static JFrame getFrame(DualTreeWindow window) {
		return window.frame;
	}

	static String getTitle(DualTreeWindow window) {
		return window.title;
	}

	static void confirmWindow(DualTreeWindow window) {
		window.confirm();
	}

	static Workspace getSession(DualTreeWindow window) {
		return window.session;
	}

	/** Keeps the entries given to the items and closes the window. */
	static class ConfirmAction extends AbstractAction {
		private final DualTreeWindow window;

		ConfirmAction(DualTreeWindow window) {
			this.window = window;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Runs cancel, so the callback receives 0 and the page state saved in the constructor
			// is not restored.
			window.cancel();
		}
	}

	/** Takes the entries selected in the right tree away from the items selected in the left tree. */
	static class ResetAction extends AbstractAction {
		private final DualTreeWindow window;

		ResetAction(DualTreeWindow window) {
			this.window = window;
			setEnabled(!window.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Both sets reflect only the last refresh, so they are rebuilt from the current tree
			// selections first; each selected item then loses each selected tag.
			window.updateSelectedItems();
			window.updateSelectedEntries();
			for (ModuleNode item : window.selectedItems) {
				for (Tag entry : window.selectedEntries) {
					window.detachEntry(item, entry);
				}
			}
			// One repaint after all changes, rather than one per detach.
			window.leftTree.treeDidChange();
		}
	}

	/** Takes every entry away from the items selected in the left tree. */
	static class UndoAction extends AbstractAction {
		private final DualTreeWindow window;

		UndoAction(DualTreeWindow window) {
			this.window = window;
			setEnabled(!window.readOnly);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			window.updateSelectedItems();
			for (ModuleNode item : window.selectedItems) {
				// The tags are copied into a list first, so the loop runs over a fixed list while
				// detachEntry removes them from the item set.
				for (Tag entry : new ArrayList<>(item.getItemSet().getItems())) {
					window.detachEntry(item, entry);
				}
			}
			window.leftTree.treeDidChange();
		}
	}

	/** Selects in the right tree the entries that the items selected in the left tree have. */
	static class ReloadAction extends AbstractAction {
		private final DualTreeWindow window;

		ReloadAction(DualTreeWindow window) {
			this.window = window;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Gathers the paths of every tag held by any selected item. Tags with no node in the
			// right tree are skipped, and setSelectionPaths replaces the old selection, so an
			// empty list clears it.
			window.updateSelectedItems();
			List<TreePath> paths = new ArrayList<>();
			for (ModuleNode item : window.selectedItems) {
				for (Tag entry : item.getItemSet()) {
					DefaultMutableTreeNode node = window.rightTree.findNode(entry);
					if (node != null) {
						paths.add(new TreePath(node.getPath()));
					}
				}
			}
			window.rightTree.setSelectionPaths(paths.toArray(new TreePath[0]));
		}
	}

	/**
	 * Returns its argument unchanged, so the caller's throw rethrows the same exception.
	 */
	private static Exception passThrough(Exception exception) {
		return exception;
	}

}
