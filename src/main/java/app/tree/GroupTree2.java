/*
 * Builds a Swing tree with one branch per category channel of a workspace, each branch listing
 * that channel's elements. It also keeps a list of elements per bundle and a flat list of every
 * element shown. The constructor must call buildRoot before filling allItems, because buildRoot is
 * what populates groupItems.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class GroupTree2 extends JTree {
   private Set<Element> selection;
   private final Workspace model;
   private final Collection<Element> allItems;
   private final Map<Bundle, Collection<Element>> groupItems = new HashMap();

   public GroupTree2(Workspace model, Set<Element> selection) {
      this.model = model;
      DefaultMutableTreeNode root = this.buildRoot();
      this.allItems = new ArrayList();
      for (Collection<Element> items : this.groupItems.values()) {
         this.allItems.addAll(items);
      }

      this.setModel(new DefaultTreeModel(root));
      this.setLargeModel(true);
      this.expandRow(0);
      this.setCellRenderer(new GroupRenderer2(this));
      this.addTreeWillExpandListener(new ExpandGuard());
      this.addTreeSelectionListener(new GroupSelectionListener2(this, null));
      // The caller's set is copied, so later changes to it do not reach this tree; getSelection
      // returns the copy itself.
      this.selection = new HashSet(selection);
   }

   private DefaultMutableTreeNode buildRoot() {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.model);
      for (Category category : Category.values()) {
         // Categories without a channel are skipped entirely and get no entry in groupItems.
         if (this.model.hasChannel(category)) {
            MutableTreeNode groupNode = this.buildGroupNode(this.model.getChannel(category));
            if (groupNode != null) {
               root.add(groupNode);
            }
         }
      }

      return root;
   }

   // Groups with fewer than two elements get no node and an empty item list
   private MutableTreeNode buildGroupNode(Bundle bundle) {
      // The empty entry is written first so that a bundle left out by the early return still has a
      // key in groupItems. For example, a bundle of one element maps to an empty list and adds
      // nothing to allItems.
      this.groupItems.put(bundle, Collections.emptyList());
      List<Element> elements = bundle.getElements();
      if (elements.size() < 2) {
         return null;
      }

      this.groupItems.put(bundle, elements);
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(bundle);
      for (Element element : elements) {
         node.add(new DefaultMutableTreeNode(element));
      }

      return node;
   }

   public Set<Element> getSelection() {
      return this.selection;
   }

   /**
    * These package-level accessors hand out the live fields, so changes made through them alter
    * this tree's own state.
    */
   static Set selectionOf(GroupTree2 tree) {
      return tree.selection;
   }

   static Collection allItemsOf(GroupTree2 tree) {
      return tree.allItems;
   }

   static Map groupItemsOf(GroupTree2 tree) {
      return tree.groupItems;
   }
}
