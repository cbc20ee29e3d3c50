/*
 * Builds a Swing tree that mirrors the workspace pages: a root for the Context2, one child per
 * Bookmark group, and below each group its ModuleNode items with their children, recursively. It
 * also answers which leaf items lie below a group or an item. Each answer is computed once and
 * cached per group and per item, and the union over all groups is kept in visibleItems. Flags read
 * from NodeGroup at the start of each method decide whether children are added or collected. Other
 * classes in the package reach the private state through the static accessors at the end.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree view of the workspace's groups and their module nodes, with caches of
 * the leaf nodes below each group and node.
 */
public class GroupTree extends JTree {

   private final Workspace context;

   private final Context2 root;

   /**
    * This is a copy of the caller's selection taken at construction, so later changes to the
    * caller's set do not show here; getSelectedItems hands out this live set.
    */
   private final Set<ModuleNode> selectedItems;

   /**
    * Built on first request and then reused; nothing in this class resets it.
    */
   private Collection<ModuleNode> visibleItems;

   /**
    * Leaf-item lists per group and, below, per item. Each entry is stored before its list is
    * filled.
    */
   private final Map<Bookmark, Collection<ModuleNode>> groupCache = new HashMap<Bookmark, Collection<ModuleNode>>();

   private final Map<ModuleNode, Collection<ModuleNode>> itemCache = new HashMap<ModuleNode, Collection<ModuleNode>>();


   public GroupTree(Workspace context, Set<ModuleNode> selectedItems, boolean passive) {
      this.context = context;
      this.root = context.getPages();
      DefaultMutableTreeNode rootNode = this.buildRootNode(this.root);
      this.setModel(new DefaultTreeModel(rootNode));
      this.setLargeModel(true);
      // Expanding row 0 opens the root so that the groups are visible at once.
      this.expandRow(0);
      this.setCellRenderer(new TreeNodeRenderer3(this));
      this.addTreeWillExpandListener(new ExpandGuard());
      // A passive tree gets no selection syncing and no popup handling; it only displays.
      if(!passive) {
         this.addTreeSelectionListener(new TreeSelectionSync3(this, null));
         this.addMouseListener(new TreePopupHandler(this));
      }

      this.selectedItems = new HashSet<ModuleNode>(selectedItems);
   }

   private DefaultMutableTreeNode buildRootNode(Context2 layers) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(layers);
      int flag = NodeGroup.getGlobalFlag();
      Iterator iterator = layers.getGroups().iterator();

      while(iterator.hasNext()) {
         Bookmark group = (Bookmark)iterator.next();
         if(flag == 0) {
            return node;
         }

         node.add(this.buildGroupNode(group));
         if(flag == 0) {
            break;
         }
      }

      return node;
   }

   private MutableTreeNode buildGroupNode(Bookmark group) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
      int flag = NodeGroup.getGlobalFlag();
      Iterator iterator = group.getPages().iterator();

      while(iterator.hasNext()) {
         ModuleNode item = (ModuleNode)iterator.next();
         if(flag == 0) {
            return node;
         }

         node.add(this.buildItemNode(item));
         if(flag == 0) {
            break;
         }
      }

      return node;
   }

   private DefaultMutableTreeNode buildItemNode(ModuleNode item) {
      int mask = NodeGroup.getInverseFlag();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);

      // Recursion descends through every child level; a nonzero inverse flag stops it and returns
      // the node without children.
      for(ModuleNode child : item.getChildren()) {
         if(mask != 0) {
            return node;
         }

         node.add(this.buildItemNode(child));
         if(mask != 0) {
            break;
         }
      }

      return node;
   }

   public Set<ModuleNode> getSelectedItems() {
      return this.selectedItems;
   }

   /**
    * Joins the leaf lists of all groups in order; addAll copies them, so the cached group lists
    * stay separate from this list.
    */
   private Collection<ModuleNode> getVisibleItems() {
      int flag = NodeGroup.getGlobalFlag();
      if(this.visibleItems != null) {
         return this.visibleItems;
      } else {
         this.visibleItems = new ArrayList<ModuleNode>();
         Iterator iterator = this.root.getGroups().iterator();

         while(iterator.hasNext()) {
            Bookmark group = (Bookmark)iterator.next();
            if(flag == 0) {
               return this.visibleItems;
            }

            this.visibleItems.addAll(this.collectGroupItems(group));
            if(flag == 0) {
               break;
            }
         }

         return this.visibleItems;
      }
   }

   private Collection<ModuleNode> collectGroupItems(Bookmark group) {
      int flag = NodeGroup.getGlobalFlag();
      Collection<ModuleNode> cached = this.groupCache.get(group);
      if(cached != null) {
         return cached;
      } else {
         Collection<ModuleNode> items = new ArrayList<ModuleNode>();
         this.groupCache.put(group, items);
         Iterator iterator = group.getPages().iterator();

         while(iterator.hasNext()) {
            ModuleNode item = (ModuleNode)iterator.next();
            if(flag == 0) {
               return items;
            }

            items.addAll(this.collectLeafItems(item));
            if(flag == 0) {
               break;
            }
         }

         return items;
      }
   }

   /**
    * With a nonzero flag, an item that has a children list yields the leaves below it but not
    * itself, while an item without one yields only itself. For example, A with leaf children B and
    * C gives [B, C].
    */
   private Collection<ModuleNode> collectLeafItems(ModuleNode item) {
      int flag = NodeGroup.getGlobalFlag();
      Collection<ModuleNode> cached = this.itemCache.get(item);
      if(cached != null) {
         return cached;
      } else {
         Collection<ModuleNode> items = new ArrayList<ModuleNode>();
         // Because the list is registered before recursing, reaching this item again while its
         // list is being filled returns the partial list instead of recursing once more.
         this.itemCache.put(item, items);
         if(item.hasChildrenList()) {
            Iterator iterator = item.getChildren().iterator();

            while(iterator.hasNext()) {
               ModuleNode child = (ModuleNode)iterator.next();
               items.addAll(this.collectLeafItems(child));
               if(flag == 0) {
                  return items;
               }

               if(flag == 0) {
                  break;
               }
            }

            if(flag != 0) {
               return items;
            }
         }

         items.add(item);
         return items;
      }
   }

   /**
    * These accessors give other classes in the package the private state; they return the live
    * collections, not copies.
    */
   static Workspace contextOf(GroupTree tree) {
      return tree.context;
   }

   static Set<ModuleNode> selectedOf(GroupTree tree) {
      return tree.selectedItems;
   }

   static Collection<ModuleNode> visibleOf(GroupTree tree) {
      return tree.getVisibleItems();
   }

   static Collection<ModuleNode> groupItemsOf(GroupTree tree, Bookmark group) {
      return tree.collectGroupItems(group);
   }

   static Collection<ModuleNode> leafItemsOf(GroupTree tree, ModuleNode item) {
      return tree.collectLeafItems(item);
   }
}
