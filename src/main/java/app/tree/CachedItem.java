/*
 * Tree item for one link, keyed by a VariantWeights, whose children are items for the pages that
 * the link's destination links to in turn. getOrCreate keeps one instance per key in the owner's
 * sectionsByFilter map. getChildren caches one child list per destination in sectionsByItem and
 * rebuilds it when this item's stamp is older than the owner's last modification.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CachedItem extends TreeItem {
   private final CachedTreeModel owner;
   private final VariantWeights key;
   private String label;
   private final TreeItem parent;
   /**
    * Starts at the lowest long, so a list that another item with the same destination cached is
    * stale to this item until it rebuilds.
    */
   private long cacheStamp = Long.MIN_VALUE;
   private static final String labelFormat;

   // Decodes the label format.
   static {
      char[] chars = "".toCharArray();
      int index = 0;

      if (chars.length > 0) do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 35;
            break;
         case 1:
            mask = 67;
            break;
         case 2:
            mask = 21;
            break;
         case 3:
            mask = 82;
            break;
         case 4:
            mask = 63;
            break;
         case 5:
            mask = 39;
            break;
         default:
            mask = 108;
         }

         // Each char is XORed with 66 ^ mask, the mask cycling with the index modulo 7; at index
         // 8, for instance, 8 % 7 = 1 picks 67, and 66 ^ 67 = 1.
         chars[index] = (char)(chars[index] ^ (66 ^ mask));
         ++index;
      } while(index < chars.length);

      labelFormat = (new String(chars)).intern();
   }

   /**
    * One item per key for the owner's lifetime: a later call with a different parent gets the
    * existing item, whose parent stays the first caller's.
    */
   static CachedItem getOrCreate(CachedTreeModel owner, VariantWeights key, TreeItem parent) {
      CachedItem item = owner.sectionsByFilter.get(key);
      if(item == null) {
         item = new CachedItem(owner, key, parent);
         owner.sectionsByFilter.put(key, item);
      }

      return item;
   }

   private CachedItem(CachedTreeModel owner, VariantWeights key, TreeItem parent) {
      int flag = TreeItem.getFlagOffset();
      this.owner = owner;
      this.key = key;
      this.parent = parent;
      ModuleNode destination = key.getDestination();
      this.icon = IconCatalog.getTagIcon();
      String weights = key.formatWeights();
      // With no weights the label is just the destination's name; while TreeItem's flag is 0,
      // getFlagOffset gives 75, so the constructor returns here and skips the formatted label.
      if(weights.length() == 0) {
         this.label = destination.toString();
         if(flag != 0) {
            return;
         }
      }

      // labelFormat gets the weights first and the destination's name second.
      this.label = String.format(labelFormat, weights, destination.toString());
   }

   @Override
   String getLabel() {
      return this.label;
   }

   @Override
   public String toString() {
      return this.label;
   }

   @Override
   public Object getValue() {
      return this.key;
   }

   @Override
   public List getChildren() {
      ModuleNode destination = this.key.getDestination();
      int flag = TreeItem.getFlag();
      // The cache is keyed by destination, so items with different weights but the same
      // destination share one list while each keeps its own stamp.
      List children = this.owner.sectionsByItem.get(destination);
      if(children == null || this.cacheStamp < this.owner.getLastModified()) {
         Workspace project = destination.project;
         List found = null;
         Iterator iterator = project.getPages().getAllItems().iterator();

         while(true) {
            boolean check;
            scan: {
               if(iterator.hasNext()) {
                  ModuleNode module = (ModuleNode)iterator.next();
                  check = module.isHidden();
                  if(flag != 0) {
                     break scan;
                  }

                  if(check && flag == 0) {
                     continue;
                  }

                  // Only pages the destination links to become children, and getOrCreate makes an
                  // equal link reuse one CachedItem.
                  VariantWeights link = destination.getLink(module);
                  if(link != null) {
                     if(found == null) {
                        found = new ArrayList();
                     }

                     found.add(getOrCreate(this.owner, link, this));
                  }

                  if(flag == 0) {
                     continue;
                  }
               }

               if(found == null) {
                  found = Collections.emptyList();
               }

               if(children == null) {
                  break;
               }

               check = children.equals(found);
            }

            // An unchanged list is returned as it was, keeping its identity; the stamp is not
            // renewed, so later calls scan again until the list differs.
            if(check) {
               return children;
            }

            break;
         }

         children = found;
         this.owner.sectionsByItem.put(destination, found);
         this.cacheStamp = Clock.now();
         return children;
      }

      return children;
   }

   @Override
   public boolean isLeaf() {
      // Goes through getChildren, so asking for leaf status can trigger a rescan of the project's
      // pages.
      return this.getChildren().size() == 0;
   }

   @Override
   public TreeItem getParent() {
      return this.parent;
   }

   @Override
   public Object[] getPath() {
      // TreeItem's getPath returns null, so these items report no path.
      return super.getPath();
   }
}
