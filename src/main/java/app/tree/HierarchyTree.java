/*
 * Shows the hierarchy under a SelectionSet's context as a tree and marks the set's leaves as
 * selected rows. The constructor first walks the context's leaf nodes and their visible children
 * recursively into childrenMap. buildTree then creates one tree node per item from that map and
 * records each in nodesByItem, so items can later be turned into paths. Whether the view starts
 * expanded comes from a static map shared by all instances and keyed by key, falling back to
 * defaultExpanded. A collapsed view is rebuilt through refreshChildren to keep only items in the
 * provider's closure.
 */
package app.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class HierarchyTree extends JTree {
   private final ValueWrapper2 rootWrapper;
   private final Map<Object, List<TreeNode5>> childrenMap;
   private final Object key;
   private final DefinitionRegistry rootItem;
   private DefaultMutableTreeNode rootTreeNode;
   private final SelectionSet provider;
   private final Map<TreeNode5, DefaultMutableTreeNode> nodesByItem = new HashMap();
   private final Map<DefaultMutableTreeNode, Boolean> expandedByNode = new HashMap();
   private static final Map<Object, Boolean> savedExpansion = new HashMap();
   private static boolean defaultExpanded = true;

   HierarchyTree(Object key, SelectionSet provider) {
      this.key = key;
      this.rootItem = provider.getContext();
      this.provider = provider;
      this.rootWrapper = new ValueWrapper2(provider.getContext());
      this.childrenMap = new HashMap();
      // This must run before buildTree, because buildRootNode and buildNode read childrenMap for
      // every item and would fail on a missing entry.
      this.registerChildren(this.rootWrapper, this.rootItem.getLeafNodes());
      this.buildTree();
   }

   private void registerChildren(ValueWrapper2 wrapper, List<TreeNode5> children) {
      // Top-level children are keyed by the wrapper's value, which is the same key buildRootNode
      // and refreshChildren use for the root.
      this.childrenMap.put(wrapper.getValue(), children);
      for (TreeNode5 child : children) {
         this.registerItemChildren(child, child.getVisibleChildren());
      }
   }

   private void registerItemChildren(TreeNode5 item, List<TreeNode5> children) {
      this.childrenMap.put(item, children);
      for (TreeNode5 child : children) {
         this.registerItemChildren(child, child.getVisibleChildren());
      }
   }

   private void buildTree() {
      this.rootTreeNode = this.buildRootNode(this.rootWrapper);
      ((DefaultTreeModel)this.treeModel).setRoot(this.rootTreeNode);
      this.setCellRenderer(new TreeNodeRenderer5(this));
      Boolean expanded = this.key == null ? null : (Boolean)savedExpansion.get(this.key);
      if (expanded == null) {
         expanded = defaultExpanded;
      }

      // An empty selection overrides any saved or default state, so the whole tree is shown rather
      // than filtered.
      if (this.provider.isSelectionEmpty()) {
         expanded = true;
      }

      this.expandedByNode.put(this.rootTreeNode, expanded);
      if (expanded) {
         for (TreeNode5 leaf : this.provider.getLeaves()) {
            this.selectNode(leaf);
         }
      } else {
         // In this branch the selection is applied inside refreshChildren, after the filtered
         // children replace the full ones.
         this.refreshChildren(this.rootTreeNode, expanded);
      }

      this.setLargeModel(true);
      this.setSelectionRow(0);
   }

   private DefaultMutableTreeNode buildRootNode(ValueWrapper2 wrapper) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(wrapper);
      // A failure from getTreeItem is ignored; the root then simply has no entry in nodesByItem.
      try {
         this.nodesByItem.put(wrapper.getTreeItem(), node);
      } catch (Exception e) {
      }

      for (TreeNode5 child : this.childrenMap.get(wrapper.getValue())) {
         node.add(this.buildNode(child));
      }

      return node;
   }

   private DefaultMutableTreeNode buildNode(TreeNode5 item) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
      this.nodesByItem.put(item, node);
      for (TreeNode5 child : this.childrenMap.get(item)) {
         node.add(this.buildNode(child));
      }

      return node;
   }

   private void selectNode(TreeNode5 item) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.nodesByItem.get(item);
      // Items without a node, such as ones never built, are skipped quietly.
      if (node == null) {
         return;
      }

      TreePath path = new TreePath(node.getPath());
      this.addSelectionPath(path);
      this.scrollPathToVisible(path);
   }

   /**
    * Only the provider changes here; the tree is not rebuilt.
    */
   void toggleItem(TreeNode5 item) {
      if (this.provider.isSelected(item)) {
         this.provider.deselect(item);
         return;
      }

      this.provider.add(item);
   }

   private void refreshChildren(DefaultMutableTreeNode node, Boolean expanded) {
      try {
         List<TreeNode5> children;
         try {
            TreeNode5 item = (TreeNode5)node.getUserObject();
            children = (List)this.childrenMap.get(item);
         } catch (Exception e) {
            // the root node holds the wrapper rather than an item
            children = (List)this.childrenMap.get(this.rootWrapper.getValue());
         }

         // With nothing registered for the node, its current children are left as they are.
         if (children == null || children.isEmpty()) {
            return;
         }

         node.removeAllChildren();
         for (TreeNode5 child : children) {
            DefaultMutableTreeNode childNode = this.buildVisibleNode(child, expanded);
            if (childNode != null) {
               node.add(childNode);
            }
         }

         ((DefaultTreeModel)this.treeModel).nodeStructureChanged(this.rootTreeNode);
         for (TreeNode5 leaf : this.provider.getLeaves()) {
            this.selectNode(leaf);
         }

         TreePath path = new TreePath(node.getPath());
         this.scrollPathToVisible(path);
      } catch (Exception e) {
      }
   }

   private DefaultMutableTreeNode buildVisibleNode(TreeNode5 item, Boolean expanded) {
      // When collapsed, an item outside the closure is dropped together with its whole subtree,
      // since its children are never visited. For example, a grandchild in the closure is still
      // lost if its parent is outside it.
      if (!expanded && !this.provider.isInClosure(item)) {
         return null;
      }

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
      this.nodesByItem.put(item, node);
      this.expandedByNode.put(node, expanded);
      for (TreeNode5 child : this.childrenMap.get(item)) {
         DefaultMutableTreeNode childNode = this.buildVisibleNode(child, expanded);
         if (childNode != null) {
            node.add(childNode);
         }
      }

      return node;
   }

   static SelectionSet providerOf(HierarchyTree tree) {
      return tree.provider;
   }
}
