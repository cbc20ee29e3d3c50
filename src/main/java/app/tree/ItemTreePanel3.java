/*
 * Shows a white, left-aligned panel holding a JTree whose root carries NameRegistry.label and
 * whose children are the workspace's visible issues, one node each. The constructor builds the
 * tree, attaches the renderer, expand guard, selection and mouse listeners, then seeds the
 * selection set from the given collection. Static package-level accessors let other classes in the
 * package read the model, tree and selection set, and read or replace selectedItem.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ItemTreePanel3
extends JPanel {
   private final Workspace model;
   private Set<CatalogKey> selection;
   private final JTree tree;
   private CatalogKey selectedItem = null;

   public ItemTreePanel3(Workspace workspaceModel, Collection<CatalogKey> collection) {
      // FlowLayout alignment 0 is FlowLayout.LEFT, so the tree sits against the left edge.
      super(new FlowLayout(0));
      this.setBackground(Color.WHITE);
      this.model = workspaceModel;
      this.tree = new JTree(this.buildTree());
      // Expanding row 0 opens the root, so the issue nodes are visible without a click.
      this.tree.expandRow(0);
      this.tree.setCellRenderer(new FilterCellRenderer(this));
      this.tree.addTreeWillExpandListener(new ExpandGuard());
      this.tree.addTreeSelectionListener(new FilterSelectionListener(this, null));
      this.tree.addMouseListener(new ItemMouseListener(this.tree));
      this.tree.setLargeModel(true);
      boolean bl = Flags.isEnabled();
      this.add(this.tree);
      // Visible issues are scanned in order, and each one found in the collection overwrites
      // selectedItem, so the last match wins: visible [A, B, C] with collection {A, C} leaves C.
      for (CatalogKey key : workspaceModel.getVisibleIssues()) {
         boolean bl2 = collection.contains(key);
         if (!bl) return;
         if (bl2) {
            this.selectedItem = key;
         }
         if (!bl) break;
      }
      // The selection is a new HashSet copied from the collection, so adding to it does not change
      // the caller's collection.
      this.selection = new HashSet<CatalogKey>(collection);
      // When no visible issue matched, selectedItem stays null and is kept out of the set.
      if (this.selectedItem == null) return;
      this.selection.add(this.selectedItem);
   }

   /**
    * Each issue key is stored as the node's user object, so code reading the tree gets the key
    * back from the node.
    */
   private DefaultMutableTreeNode buildTree() {
      DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(NameRegistry.label);
      boolean bl = Flags.isDisabled();
      Iterator<CatalogKey> iterator = this.model.getVisibleIssues().iterator();
      while (iterator.hasNext()) {
         CatalogKey key = iterator.next();
         if (bl) return defaultMutableTreeNode;
         defaultMutableTreeNode.add(new DefaultMutableTreeNode(key));
         if (bl) break;
      }
      return defaultMutableTreeNode;
   }

   /**
    * Returns the live set, so changes made by callers change this panel's selection.
    */
   public Set<CatalogKey> getSelection() {
      return this.selection;
   }

   static Set selectionOf(ItemTreePanel3 itemTreePanel3) {
      return itemTreePanel3.selection;
   }

   /**
    * Returns the key it stored, so a call can be used inside an expression.
    */
   static CatalogKey setSelectedItemOf(ItemTreePanel3 itemTreePanel3, CatalogKey key) {
      itemTreePanel3.selectedItem = key;
      return key;
   }

   static CatalogKey selectedItemOf(ItemTreePanel3 itemTreePanel3) {
      return itemTreePanel3.selectedItem;
   }

   static Workspace modelOf(ItemTreePanel3 itemTreePanel3) {
      return itemTreePanel3.model;
   }

   static JTree treeOf(ItemTreePanel3 itemTreePanel3) {
      return itemTreePanel3.tree;
   }
}
