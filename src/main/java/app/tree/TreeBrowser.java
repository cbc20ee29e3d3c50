/*
 * Builds and runs a two-pane Swing window. The left tree shows the workspace's groups, pages and
 * nested items, and gives each childless item a leaf that displays its tags. The right tree shows
 * the catalog tag categories that the workspace enables. Actions and listeners created in the
 * constructor reach this instance's private state through the static bridges at the end of the
 * class. They use them to gather the current selections into selectedItems_ and selectedGroups_,
 * then add or remove tags through assignGroup and updateGroup, which mark the window modified.
 * Teardown runs through closeWindow or exitWindow, and disposed_ lets only the first call do any
 * work.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class TreeBrowser
{
  private final Callback callback_;
  private final String rootTitle_;
  private final JFrame mainFrame_;
  private final Workspace rootWindow_;
  private final FilterableTree leftTree_;
  /**
   * Filled by collectSelectedItems from the left tree's selection; because it is a set, an item
   * reached both as an ancestor and as a descendant is held once.
   */
  private final Set<ModuleNode> selectedItems_ = new HashSet<ModuleNode>();
  private final FilterableTree rightTree_;
  /**
   * Filled by collectSelectedGroups with the TreeNode5 tags selected in the right tree.
   */
  private final Set<TreeNode5> selectedGroups_ = new HashSet<TreeNode5>();
  private final Context2 rootNode_;
  /**
   * Receives each item whose tags are changed by assignGroup or updateGroup.
   */
  private final RowDescriber history_ = new RowDescriber();
  /**
   * The shared tooltip dismiss delay as it was before this window raised it; closeWindow puts it
   * back.
   */
  private final int dismissDelay_;
  private final ToolbarPanel leftPane_;
  private final ToolbarPanel rightPane_;
  /**
   * Set by assignGroup and updateGroup and never cleared after construction, so once a tag changes
   * it stays true.
   */
  private boolean modified_;
  /**
   * True when the workspace was not active at construction; hasUnsavedChanges then reports false
   * whatever modified_ holds.
   */
  private final boolean readOnly_;
  private final DefinitionRegistry catalog_;
  private final ApplyRulesAction actionHandler_;
  /**
   * Lets closeWindow and exitWindow run their teardown at most once between them.
   */
  private boolean disposed_;
  
  
  /**
   * Constructor
   */
  public TreeBrowser(Workspace rootWindow, 
  		Callback callback, 
  		String rootTitle,
  		GraphicsConfiguration graphicsConfiguration)
  {
  	disposed_ = false;
  	rootWindow_ = rootWindow;
  	callback_ = callback;
  	// Read before anything is built; at the end of the constructor it decides whether
  	// TextUtil.verify is called.
  	boolean savedFlag = (NodeGroup.getGlobalFlag() == 0);
  	rootNode_ = rootWindow_.getPages();
  	// Must follow the assignment of rootNode_, since initItems iterates its items, and it runs
  	// before buildRootNode reads them.
  	initItems();
  	modified_ = false;
  	readOnly_ = !Workspace.isActive(rootWindow_);
  	catalog_ = ResourceHub.getMainService();
  	rootTitle_ = rootTitle;

  	// Create frame
  	mainFrame_ = TextUtil.createFrame(rootTitle_, graphicsConfiguration);
  	// The frame does not close by itself; closing is left to the listener added next, which is
  	// given this instance.
  	mainFrame_.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  	mainFrame_.addWindowListener(new TreeBrowserCloseListener(this, null));
  	Container contentPane = mainFrame_.getContentPane();
    
    // Define page view
  	DefaultMutableTreeNode rootMutableNode = buildRootNode(rootNode_);
  	leftTree_ = new KlTooltipTree(this, rootWindow_, rootMutableNode);
  	leftTree_.expandAllVisible();
  	leftTree_.addMouseListener(new TreeSelectionHandler2(leftTree_, rootTitle_));
  	leftTree_.setCellRenderer(new ItemCellRenderer(rootWindow_));
  	ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
  	// The delay of the shared manager is saved before it is raised to 600000 ms, so closeWindow
  	// can restore it. The setting is global to the application, not limited to this tree.
  	dismissDelay_ = toolTipManager.getDismissDelay();
  	toolTipManager.registerComponent(leftTree_);
  	toolTipManager.setDismissDelay(600000);
  
  	// Define expand/collapse view toggle
  	CollapsibleArea leftToggle = new CollapsibleArea(1, 1);
  	leftToggle.setMaximumSize(leftToggle.getPreferredSize());
  	leftToggle.addListener(new TreeActionListener(leftToggle, leftTree_));
  	// Created here because it is placed on the left toolbar and is also handed out by
  	// getActionHandler.
  	actionHandler_ = new ApplyRulesAction(this);
  	Box leftBox = Box.createVerticalBox();
  	JToolBar leftToolBar = new JToolBar();
  	leftToolBar.setFloatable(false);
  	leftToolBar.add(leftToggle);
  	leftToolBar.add(new ShowSelectedNodesAction(leftTree_));
  	leftToolBar.add(Box.createHorizontalGlue());
  	leftToolBar.add(actionHandler_);
  	leftBox.add(leftToolBar);
  	leftBox.add(new JScrollPane(leftTree_));
    
    // Define catalog view
  	DefaultMutableTreeNode catalogNode = buildCatalogNode();
    rightTree_ = new FilterableTree(rootWindow_, catalogNode);
    rightTree_.addMouseListener(new ItemMouseListener(rightTree_));
    rightTree_.setCellRenderer(new ItemCellRenderer(rootWindow_));
    
    // Define expand/collapse view toggle
    CollapsibleArea rightToggle = new CollapsibleArea(1, 1);
    rightToggle.setMaximumSize(rightToggle.getPreferredSize());
  	rightToggle.addListener(new TreeActionListener(rightToggle, rightTree_));
  	Box rightBox = Box.createVerticalBox();
  	JToolBar rightToolBar = new JToolBar();
  	rightToolBar.setFloatable(false);
  	rightToolBar.add(new ResetViewAction(rightTree_));
  	rightToolBar.add(rightToggle);
  	rightToolBar.add(new ShowSelectedNodesAction(rightTree_));
  	rightToolBar.add(Box.createHorizontalGlue());
  	rightToolBar.add(new SelectSubtreeAction(this));
  	rightBox.add(rightToolBar);
  	rightBox.add(new JScrollPane(rightTree_));
  	
  	// Assemble left and right panels into SplitPane
  	leftPane_ = new ToolbarPanel(leftBox, leftTree_, TextUtil.localize(strings[1]), mainFrame_); 
  	rightPane_ = new ToolbarPanel(rightBox, rightTree_, TextUtil.localize(strings[4]), mainFrame_); 
  	// The split pane holds the same two boxes that the ToolbarPanels wrap.
  	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftBox, rightBox);
  	contentPane.add(splitPane, TextUtil.place(strings[0]));
  	
  	// Define toolbar action buttons
  	JToolBar actionsToolBar = new JToolBar();
  	actionsToolBar.setFloatable(false);
  	actionsToolBar.add(Box.createHorizontalStrut(10));
  	actionsToolBar.add(new JButton(new SelectCreatedAction(this)));
  	// The matching action is offered only when Display reports standard mode.
  	if (Display.isStandard()) {
  		actionsToolBar.add(Box.createHorizontalStrut(5));
  		actionsToolBar.add(new JButton(new SelectMatchingAction(this)));
  	}
  	actionsToolBar.add(Box.createHorizontalGlue());
  	actionsToolBar.add(new HelpAction3(this));
  	actionsToolBar.add(Box.createHorizontalStrut(10));
  	actionsToolBar.add(new MoveNodesAction(this));
  	actionsToolBar.add(Box.createHorizontalStrut(10));
  	actionsToolBar.add(new DeleteNodesAction(this));
  	actionsToolBar.add(Box.createHorizontalGlue());
  	actionsToolBar.add(rootWindow.getView());
  	actionsToolBar.add(Box.createHorizontalStrut(10));
  	actionsToolBar.add(new RefreshAction2(this));
  	actionsToolBar.add(ButtonFactory.create(strings[2]));
  	actionsToolBar.add(new AboutAction3(this));
  	contentPane.add(actionsToolBar, TextUtil.place(strings[3]));
    
    // Configure frame and divider
  	Flags.apply(mainFrame_);
  	// The divider starts at half width, and a resize weight of 0.5 splits any extra width evenly
  	// between the two trees.
  	splitPane.setDividerLocation(0.5);
  	splitPane.setResizeWeight(0.5);
  	// Pushed here and popped by whichever of closeWindow or exitWindow runs first.
  	WindowStack.push(rootWindow_, mainFrame_);
  	if (savedFlag) {
  		TextUtil.verify(new TextUtil[5]);
  	}
  }
  
  /**
   * Refreshes all items of the root node
   */
  private void initItems()
  {
  	// Refreshes every item of the root node, but stops after the first item when the global flag
  	// is zero.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	Iterator<ModuleNode> iter = rootNode_.getAllItems().iterator();
  	while (iter.hasNext()) {
  		ModuleNode page = (ModuleNode)iter.next(); 
  		page.refresh();
  		if (savedFlag) {
  			break;
  		}
  	}
  }

  /**
   * Resets all items of the root node
   */
  private void disposeItems()
  {
  	// Counterpart of initItems, called only from exitWindow; it follows the same first-item rule
  	// on the global flag.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	Iterator<ModuleNode> iter = rootNode_.getAllItems().iterator();
  	while (iter.hasNext()) {
  		ModuleNode page = (ModuleNode)iter.next(); 
  		page.reset();
  		if (savedFlag) {
  			break;
  		}
  	}
  }
  
  /**
   * Builds page branch of tree
   */
  private DefaultMutableTreeNode buildRootNode(Context2 rootNode)
  {
  	// The root tree node wraps the Context2 itself, and each Bookmark group becomes a child built
  	// by buildGroupNode. When the global flag is zero, the check comes before the first add, so
  	// the root is returned with no children.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	DefaultMutableTreeNode rootMutableNode = new DefaultMutableTreeNode(rootNode);
  	Iterator<Bookmark> iter = rootNode.getGroups().iterator();
  	while (iter.hasNext()) {
  		Bookmark group = (Bookmark)iter.next();
  		if (savedFlag) {
  			return rootMutableNode;
  		}
  		rootMutableNode.add(buildGroupNode(group));
  		if (savedFlag) {
  			break;
  		}
  	}
  	return rootMutableNode;
  }
  
  /**
   * Builds group branch of tree
   */
  private DefaultMutableTreeNode buildGroupNode(Bookmark group)
  {
  	// Wraps the Bookmark and adds one subtree per page. As in buildRootNode, a zero global flag
  	// returns the group node before any page is added.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
  	Iterator<ModuleNode> iter = group.getPages().iterator();
  	while (iter.hasNext()) {
  		ModuleNode page = (ModuleNode)iter.next();
  		if (savedFlag) {
  			return groupNode;
  		}
  		groupNode.add(buildItemNode(page));
  		if (savedFlag) {
  			break;
  		}
  	}
  	return groupNode;
  }
  
  /**
   * Builds page branch of tree
   */
  private DefaultMutableTreeNode buildItemNode(ModuleNode item)
  {
  	// Recurses through item children, so the left tree mirrors item nesting to any depth.
  	int savedFlag = NodeGroup.getInverseFlag();
  	DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(item);
  	// An item without a children list gets one extra leaf holding a NodeItem, whose toString shows
  	// the item's tags. It is added before any child, so getFirstLeaf in assignGroup and
  	// updateGroup reaches this leaf for such items.
  	if (!item.hasChildrenList()) {
  		itemNode.add(new DefaultMutableTreeNode(new NodeItem(item)));
  	}
  	Iterator<ModuleNode> iter = item.getChildren().iterator();
  	while (iter.hasNext()) {
  		ModuleNode child = (ModuleNode)iter.next();
  		// A nonzero inverse flag returns the item node before its first child is added.
  		if (savedFlag != 0) {
  			return itemNode;
  		}
  		itemNode.add(buildItemNode(child));
  		if (savedFlag != 0) {
  			break;  			
  		}
  	}
  	return itemNode;  		
  }
  
  /**
   * @return root of catalog tree
   */
  private DefaultMutableTreeNode buildCatalogNode()
  {
  	// The root holds the registry. Each leaf node the registry reports becomes a top-level
  	// category, but only if the workspace enables checking for it.
  	DefaultMutableTreeNode catalogNode = new DefaultMutableTreeNode(catalog_);
  	int savedFlag = NodeGroup.getInverseFlag();
  	Iterator<TreeNode5> iter = catalog_.getLeafNodes().iterator();
  	while (iter.hasNext()) {
  		TreeNode5 rootTag = (TreeNode5)iter.next();
  		if (rootWindow_.isCheckEnabled(rootTag)) {
  			catalogNode.add(buildCategoryNode(rootTag));
  		}
  		// The break is taken whether or not the tag was added above.
  		if (savedFlag != 0) {
  			break;  			
  		}
  	}
  	return catalogNode;  		
  }
  
  /**
   * Builds category branch of tree
   */
  private DefaultMutableTreeNode buildCategoryNode(TreeNode5 parentTag)
  {
  	// Disabled tags are dropped together with their whole subtree, because recursion happens only
  	// for enabled children.
  	int savedFlag = NodeGroup.getInverseFlag();
  	DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(parentTag);
  	// Tags without visible children become leaf category nodes.
  	if (parentTag.hasVisibleChildren()) {
  		Iterator<TreeNode5> iter = parentTag.getVisibleChildren().iterator();
  		while (iter.hasNext()) {
  			TreeNode5 childTag = (TreeNode5)iter.next();
  			if (rootWindow_.isCheckEnabled(childTag)) {
  				categoryNode.add(buildCategoryNode(childTag));
  			}
  			if (savedFlag != 0) {
  				break;  			
  			}
  		}
  	}
  	return categoryNode;
  }
  
  /**
   * Assigns tag as group for selected child item
   */
  private void assignGroup(ModuleNode item, TreeNode5 groupTag)
  {
  	// Here the history receives the item after the tag has been added; updateGroup calls it before
  	// the tag is removed.
  	item.addTagObj(groupTag);
  	history_.refresh(item);
    // Precondition: the item is shown in the left tree. For a childless item, the first leaf is
    // its NodeItem label, and nodeChanged makes the tree repaint it with the new tags.
    DefaultMutableTreeNode updateNode = leftTree_.findNode(item).getFirstLeaf();
    DefaultTreeModel model = (DefaultTreeModel)leftTree_.getModel();
    model.nodeChanged(updateNode);
    // Feeds hasUnsavedChanges.
    modified_ = true;
  }
  
  /**
   * Removes tag from selected child item
   */
  private void updateGroup(ModuleNode item, TreeNode5 groupTag)
  {
  	history_.refresh(item);
  	item.removeTag(groupTag);
    // Same repaint step as in assignGroup, done after the tag is removed so the label shows the
    // reduced tag list.
    DefaultMutableTreeNode updateNode = leftTree_.findNode(item).getFirstLeaf();
    DefaultTreeModel model = (DefaultTreeModel)leftTree_.getModel();
    model.nodeChanged(updateNode);
    modified_ = true;
  }
  
  /**
   * Closes the window
   */
  private void closeWindow()
  {
    // Check if window has already been closed
  	if (disposed_) {
  		return;
  	}
  	
  	// Restore tooltip dismiss delay
  	ToolTipManager.sharedInstance().setDismissDelay(dismissDelay_);
  	
  	// Resets the workspace. exitWindow instead resets each item through disposeItems.
  	rootWindow_.reset();
  	
  	// Close left and right panels
  	leftPane_.close();
  	rightPane_.close();
  	
  	// Notify caller
  	if (callback_ != null) {
  		// Result code 0 tells the caller the window was closed; exitWindow reports 1.
  		callback_.onResult(0);
  	}
  	
  	// Undoes the push made at the end of the constructor.
  	WindowStack.pop(rootWindow_);
  	disposed_ = true;
  }

  /**
   * Exits the window
   */
  private void exitWindow()
  {
    // Check if window has already been closed
  	if (disposed_) {
  		return;
  	}

  	// Close left and right panels
  	leftPane_.close();
  	rightPane_.close();

  	// Resets the root node's items under the first-item rule of disposeItems, after both panels
  	// are closed.
  	disposeItems();
  	
  	// Notify caller
  	if (callback_ != null) {
  		// Result code 1 distinguishes exiting from closeWindow's 0.
  		callback_.onResult(1);
  	}
  	
  	WindowStack.pop(rootWindow_);
  	disposed_ = true;
  }

  /**
   * @return true if the window is not read-only and some changes 
   * have been made
   */
  private boolean hasUnsavedChanges()
  {
  	// Example: readOnly_ false and modified_ true give true; a read-only window gives false in
  	// every case.
  	return !readOnly_ && modified_;
  }
  
  /**
   * Collects items selected on tree into selected item list:
   * for each selected node the nearest enclosing item and all
   * descendant items without children.
   */
  private void collectSelectedItems()
  {
  	// Cleared first, so a call with no selection leaves the set empty instead of holding the
  	// previous selection.
  	selectedItems_.clear();
  	int savedFlag = NodeGroup.getInverseFlag();
  	TreePath[] treePaths = leftTree_.getSelectionPaths();
  	if (treePaths == null || treePaths.length == 0) {
  		return;
  	}

  	for (int index = 0; index < treePaths.length; index++) {
  		TreePath treePath = treePaths[index];
  		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
  		// Example: selecting a tag label leaf, whose user object is a NodeItem, adds its owning
  		// item through the ancestor walk. The descendant pass adds nothing for it, since the cast
  		// fails and the leaf has no children.
  		addAncestorItems(treeNode);
  		addDescendantItems(treeNode);
  		if (savedFlag != 0) {
  			break;
  		}
  	}
  }
  
  /**
   * Stores the nearest item at or above the given node
   * in selected item list.
   */
  private void addAncestorItems(DefaultMutableTreeNode treeNode)
  {
  	// With the inverse flag zero, the walk stops at the first ModuleNode found at or above
  	// treeNode. Otherwise it inspects only treeNode itself and then breaks.
  	int savedFlag = NodeGroup.getInverseFlag();
  	DefaultMutableTreeNode ancestor = treeNode;
  	while (ancestor != null) {
  		Object userObject = ancestor.getUserObject();
  		if (userObject instanceof ModuleNode) {
  			selectedItems_.add((ModuleNode)userObject);
  			if (savedFlag == 0) {
  				return;
  			}
  		}
  		// The root's parent is null, which ends the loop.
  		ancestor = (DefaultMutableTreeNode)ancestor.getParent();
  		if (savedFlag != 0) {
  			break;
  		}
  	}
  }
  
  /**
   * Stores selected item in selected item list. Also
   * adds all of the leaf descendant items.
   */
  private void addDescendantItems(DefaultMutableTreeNode treeNode)
  {
  	int savedFlag = NodeGroup.getInverseFlag();
  	try {
  		// For a node holding a NodeItem or any other non-item, the cast or call throws and the
  		// catch skips only the add. That node's children are still visited.
  		ModuleNode item = (ModuleNode)treeNode.getUserObject();
  		// Only items without a children list are added here; a selected parent item is added by
  		// addAncestorItems instead.
  		if (!item.hasChildrenList()) {
  			selectedItems_.add(item);
  		}
  	} catch (Exception e) {
  		// Nodes that do not hold an item are skipped
  	}
  	// The child count is read once; the tree is not changed during the walk.
  	for (int index = 0, count = treeNode.getChildCount(); index < count; index++) {
  		DefaultMutableTreeNode descendant = (DefaultMutableTreeNode)treeNode.getChildAt(index);
  		addDescendantItems(descendant);
  		if (savedFlag != 0) {
  			break;
  		}
  	}
  }
  
  /**
   * Collects tags selected on the catalog tree into selected group list.
   */
  private void collectSelectedGroups()
  {
  	int savedFlag = NodeGroup.getInverseFlag();
  	selectedGroups_.clear();
  	TreePath[] treePaths = rightTree_.getSelectionPaths();
  	if (treePaths == null || treePaths.length == 0) {
  		return;
  	}

  	for (int index = 0; index < treePaths.length; index++) {
  		TreePath treePath = treePaths[index];
  		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
  		// Only nodes whose user object is a TreeNode5 are kept; any other selected node is
  		// ignored.
  		Object userObject = treeNode.getUserObject();
  		if (userObject instanceof TreeNode5) {
  			selectedGroups_.add((TreeNode5)userObject);
  		}
  		if (savedFlag != 0) {
  			break;
  		}
  	}
  }
  
  /**
   * Collects all items of the root node and their children
   */
  private void collectItems(Set<ModuleNode> itemSet, Context2 rootNode)
  {
  	// Adds each root item and, through collectItemTree, its whole subtree. The caller supplies and
  	// owns the set, which is not cleared here, and the first-item rule on the global flag applies.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	Iterator<ModuleNode> iter = rootNode.getAllItems().iterator(); 
  	while (iter.hasNext()) {
  		ModuleNode item = (ModuleNode)iter.next(); 
  		collectItemTree(itemSet, item);
  		if (savedFlag) {
  			break;
  		}
  	}
  }

  /**
   * Collects all items of the bookmark and their children
   */
  private void collectGroupItems(Set<ModuleNode> itemSet, Bookmark group)
  {
  	// Same as collectItems, but walks only the pages of one Bookmark.
  	boolean savedFlag = NodeGroup.getGlobalFlag() == 0;
  	Iterator<ModuleNode> iter = group.getPages().iterator(); 
  	while (iter.hasNext()) {
  		ModuleNode item = (ModuleNode)iter.next(); 
  		collectItemTree(itemSet, item);
  		if (savedFlag) {
  			break;
  		}
  	}
  }

  /**
   * Collects the item and its children
   */
  private void collectItemTree(Set<ModuleNode> itemSet, ModuleNode item)
  {
  	int savedFlag = NodeGroup.getInverseFlag();
  	// Added before the children check, so parent items and leaves both land in the set, unlike
  	// addDescendantItems, which keeps only childless items.
  	itemSet.add(item);
  	if (item.hasChildrenList()) {
  		Iterator<ModuleNode> iter = item.getChildren().iterator();
  		while (iter.hasNext()) {
  			ModuleNode child = (ModuleNode)iter.next();
  			collectItemTree(itemSet, child);
  			if (savedFlag != 0) {
  				break;  			
  			}
  		}
  	}
  }
  
  // Accessors used by the window's listeners and actions
  static RowDescriber getHistory(TreeBrowser self) { return self.history_; }
  /**
   * Static bridges let the actions and listeners built in the constructor use private state. The
   * returned sets are the fields themselves, so a caller's changes show in this window.
   */
  static FilterableTree getLeftTree(TreeBrowser self) { return self.leftTree_; }
  static FilterableTree getRightTree(TreeBrowser self) { return self.rightTree_; }
  static Context2 getRootNode(TreeBrowser self) { return self.rootNode_; }
  static void collectRootItems(TreeBrowser self, Set itemSet, Context2 rootNode) { self.collectItems(itemSet, rootNode); }
  static void collectGroupItemsFor(TreeBrowser self, Set itemSet, Bookmark group) { self.collectGroupItems(itemSet, group); }
  static void collectItemTreeFor(TreeBrowser self, Set itemSet, ModuleNode item) { self.collectItemTree(itemSet, item); }
  static DefinitionRegistry getCatalog(TreeBrowser self) { return self.catalog_; }
  static boolean isReadOnly(TreeBrowser self) { return self.readOnly_; }
  /**
   * Call this before getSelectedItems to get the current left-tree selection; the set otherwise
   * holds the result of the last collection.
   */
  static void collectSelectedItemsFor(TreeBrowser self) { self.collectSelectedItems(); }
  static Set<ModuleNode> getSelectedItems(TreeBrowser self) { return self.selectedItems_; }
  /**
   * Likewise, call this before getSelectedGroups.
   */
  static void collectSelectedGroupsFor(TreeBrowser self) { self.collectSelectedGroups(); }
  static Set<TreeNode5> getSelectedGroups(TreeBrowser self) { return self.selectedGroups_; }
  static void assignGroup(TreeBrowser self, ModuleNode item, TreeNode5 groupTag) { self.assignGroup(item, groupTag); }
  static void updateGroupFor(TreeBrowser self, ModuleNode item, TreeNode5 groupTag) { self.updateGroup(item, groupTag); }
  static ApplyRulesAction getActionHandler(TreeBrowser self) { return self.actionHandler_; }
  static void closeWindowFor(TreeBrowser self) { self.closeWindow(); }
  static boolean hasUnsavedChangesFor(TreeBrowser self) { return self.hasUnsavedChanges(); }
  static JFrame getFrame(TreeBrowser self) { return self.mainFrame_; }
  static String getTitle(TreeBrowser self) { return self.rootTitle_; }
  static void exitWindowFor(TreeBrowser self) { self.exitWindow(); }
  static Workspace getSession(TreeBrowser self) { return self.rootWindow_; }

  /** Strings used by the window */
  private static final String[] strings;

  static {
  	// Every slot starts as an empty string, so any slot not filled below is never null.
  	String[] decoded = new String[5];
  	Arrays.fill(decoded, "");
  	int count = 0;
  	String encoded = "";
  	int encodedLength = encoded.length();
  	// Each of the two parts starts with its own first chunk length and key.
  	int chunkLength = 6;
  	int position = -1;
  	int key = 35;
  	boolean secondPart = false;
  	while (encodedLength > 0) {
  		// Moving past the previous position skips the character that gave this chunk's length.
  		position++;
  		char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
  		int charIndex = 0;
  		do {
  			int mask;
  			switch (charIndex % 7) {
  				case 0:
  					mask = 50;
  					break;
  				case 1:
  					mask = 117;
  					break;
  				case 2:
  					mask = 8;
  					break;
  				case 3:
  					mask = 87;
  					break;
  				case 4:
  					mask = 43;
  					break;
  				case 5:
  					mask = 22;
  					break;
  				default:
  					mask = 118;
  					break;
  			}
  			// Each character is XORed with key ^ mask, where the mask is picked by the character's
  			// index modulo 7 and the index restarts for every chunk.
  			chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
  			charIndex++;
  		} while (charIndex < chars.length);
  		decoded[count++] = new String(chars).intern();
  		position += chunkLength;
  		if (position < encodedLength) {
  			// After a chunk, the next character of the encoded text gives the length of the
  			// following chunk.
  			chunkLength = encoded.charAt(position);
  			continue;
  		}
  		// When the first part is used up, the loop runs over a second part with key 101 and a
  		// first chunk length of 5; secondPart ends the loop after that part.
  		if (secondPart) {
  			break;
  		}
  		encoded = "";
  		encodedLength = encoded.length();
  		chunkLength = 5;
  		position = -1;
  		key = 101;
  		secondPart = true;
  	}
  	// The localize, place and create calls in the constructor read this array by index.
  	strings = decoded;
  }
}
