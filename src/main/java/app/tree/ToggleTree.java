/*
 * Shows a SelectionSet's context as a tree whose branches can switch between a full view and a
 * filtered view that keeps only selected items and their ancestors. expandedState maps each
 * registry or item to a flag. buildGroupNode and buildItemNode read that flag and, for a filtered
 * branch, hand off to the buildFull methods. Each toggle flips a flag and rebuilds the whole tree
 * through rebuildTree, which also expands the parent of every selected leaf.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ToggleTree extends JTree {
   private final SelectionSet provider;
   private DefaultMutableTreeNode rootNode;
   private final Map<TreeNode5, DefaultMutableTreeNode> nodesByItem = new HashMap();
   private final Map<Object, Boolean> expandedState = new HashMap();
   private static final Map<Object, Boolean> savedExpandedState = new HashMap();

   public ToggleTree(SelectionSet provider) {
      this.provider = provider;
      this.rebuildTree();
      this.setCellRenderer(new TreeNodeRenderer4(this));
      this.setLargeModel(true);
      this.setSelectionRow(0);
   }

   private DefaultMutableTreeNode buildGroupNode(DefinitionRegistry registry) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(registry);
      // For the group, an absent flag counts as false, which means the full view; true switches to
      // the filtered view.
      Boolean state = (Boolean)this.expandedState.get(registry);
      if (state == null) {
         state = false;
      }

      if (state) {
         return this.buildFullGroupNode(registry);
      }

      for (TreeNode5 leaf : registry.getLeafNodes()) {
         DefaultMutableTreeNode childNode = this.buildItemNode(leaf);
         if (childNode != null) {
            node.add(childNode);
         }
      }

      return node;
   }

   private DefaultMutableTreeNode buildItemNode(TreeNode5 item) {
      // The sense is inverted for items: absent or true means show all visible children, and only
      // false filters. Because toggleExpansion treats an absent flag as false, the first toggle of
      // an item stores true and leaves it unfiltered; the second toggle stores false.
      Boolean state = (Boolean)this.expandedState.get(item);
      if (state == null) {
         state = true;
      }

      if (!state) {
         return this.buildFullItemNode(item);
      }

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
      this.nodesByItem.put(item, node);
      for (TreeNode5 child : item.getVisibleChildren()) {
         DefaultMutableTreeNode childNode = this.buildItemNode(child);
         if (childNode != null) {
            node.add(childNode);
         }
      }

      return node;
   }

   private DefaultMutableTreeNode buildFullGroupNode(DefinitionRegistry registry) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(registry);
      for (TreeNode5 leaf : registry.getLeafNodes()) {
         DefaultMutableTreeNode childNode = this.buildFullItemNode(leaf);
         if (childNode != null) {
            node.add(childNode);
         }
      }

      return node;
   }

   // Keeps an item only if it is selected or has a kept descendant
   private DefaultMutableTreeNode buildFullItemNode(TreeNode5 item) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
      this.nodesByItem.put(item, node);
      for (TreeNode5 child : item.getVisibleChildren()) {
         DefaultMutableTreeNode childNode = this.buildFullItemNode(child);
         if (childNode != null) {
            node.add(childNode);
         }
      }

      if (this.provider.isSelected(item)) {
         return node;
      }

      // A node is dropped when it is unselected and all its children were dropped. For example, an
      // unselected leaf returns null and vanishes from its parent.
      return node.isLeaf() ? null : node;
   }

   void toggleItem(TreeNode5 item) {
      if (this.provider.isSelected(item)) {
         this.provider.deselect(item);
      } else {
         this.provider.add(item);
      }

      // Only this path calls invalidate; addItem and removeItem change the provider without it.
      this.provider.invalidate();
   }

   public void removeItem(TreeNode5 item) {
      this.provider.deselect(item);
   }

   public void addItem(TreeNode5 item) {
      this.provider.add(item);
   }

   void toggleExpansion(DefaultMutableTreeNode node) {
      Boolean state = (Boolean)this.expandedState.get(node.getUserObject());
      if (state == null) {
         state = false;
      }

      Boolean toggled = !state;
      this.expandedState.put(node.getUserObject(), toggled);
      if (node == this.rootNode) {
         // The root's new state is also stored in a static map shared by all trees, keyed by the
         // provider.
         savedExpandedState.put(this.provider, toggled);
      }

      this.rebuildTree();
   }

   private void rebuildTree() {
      ArrayList<DefaultMutableTreeNode> expandedNodes = new ArrayList();
      if (this.rootNode != null) {
         // Expanded descendants are read before setRoot replaces the root, since afterwards the
         // old nodes are no longer part of the model.
         Enumeration<TreePath> descendants = this.getExpandedDescendants(new TreePath(this.rootNode.getPath()));
         while (descendants.hasMoreElements()) {
            TreePath path = descendants.nextElement();
            expandedNodes.add((DefaultMutableTreeNode)path.getLastPathComponent());
         }
      }

      ArrayList<TreeNode5> selectedItems = new ArrayList();
      // The leaves are copied first so the list stays fixed while the tree is rebuilt.
      selectedItems.addAll(this.provider.getLeaves());
      this.rootNode = this.buildGroupNode(this.provider.getContext());
      ((DefaultTreeModel)this.treeModel).setRoot(this.rootNode);
      for (DefaultMutableTreeNode expanded : expandedNodes) {
         this.expandPath(new TreePath(expanded.getPath()));
      }

      // reveal every selected item
      for (TreeNode5 item : selectedItems) {
         try {
            // An item with no node gives a null lookup, and the root node has no parent; either
            // case throws, and that item is skipped.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)this.nodesByItem.get(item).getParent();
            this.expandPath(new TreePath(parent.getPath()));
         } catch (Exception e) {
         }
      }
   }

   public SelectionSet getProvider() {
      return this.provider;
   }

   static SelectionSet providerOf(ToggleTree tree) {
      return tree.provider;
   }
}
