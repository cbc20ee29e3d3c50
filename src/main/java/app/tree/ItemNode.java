/*
 * Tree item for one ModuleNode that builds its children eagerly: ItemNodes for its visible child
 * modules, then, when the owner's filter accepts null, CachedItems for the visible pages it links
 * to. Nodes are shared per module through nodesByItem, their paths are registered in pathsByNode,
 * and child lists are cached in nodeListsByItem with a stamp checked against the owner's last
 * modification. Constructing one node therefore constructs its whole subtree.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public class ItemNode extends TreeItem {
   /**
    * The path from the given parent path down to and including this node.
    */
   private final TreePath treePath;
   private ModuleNode item;
   private final TreeItem parent;
   private final CachedTreeModel owner;
   private long cacheStamp = Long.MIN_VALUE;

   static ItemNode getOrCreate(CachedTreeModel owner, TreePath path, ModuleNode item, TreeItem parent) {
      ItemNode node = owner.nodesByItem.get(item);
      if(node == null) {
         node = new ItemNode(owner, path, item, parent);
         owner.nodesByItem.put(item, node);
      }

      return node;
   }

   private ItemNode(CachedTreeModel owner, TreePath path, ModuleNode item, TreeItem parent) {
      this.owner = owner;
      this.item = item;
      this.parent = parent;
      this.icon = item.getIcon(false);
      // The path must be set before buildChildren, because every child's path is built by
      // extending this one.
      this.treePath = path.pathByAddingChild(this);
      owner.pathsByNode.put(item, this.treePath);
      // The result is dropped; the call matters for caching the list and for creating the child
      // nodes.
      this.buildChildren((List)null);
   }

   @Override
   String getLabel() {
      return this.item.getDisplayName();
   }

   @Override
   public String toString() {
      return this.item.toString();
   }

   @Override
   public Object getValue() {
      return this.item;
   }

   @Override
   public List getChildren() {
      List children = this.owner.nodeListsByItem.get(this.item);
      // A missing list or a stamp older than the owner's last change triggers a rebuild, which
      // gets the old list to compare against.
      if(children == null || this.cacheStamp < this.owner.getLastModified()) {
         children = this.buildChildren(children);
      }

      return children;
   }

   private List buildChildren(List previous) {
      Workspace project = this.item.project;
      int flag = TreeItem.getFlag();
      List children = null;
      boolean check;
      scanChildren: {
         if(this.item.hasChildrenList()) {
            for(ModuleNode child : this.item.getChildren()) {
               check = child.isHidden();
               if(flag != 0) {
                  break scanChildren;
               }

               if(check && flag == 0) {
                  continue;
               }

               if(children == null) {
                  children = new ArrayList();
               }

               children.add(getOrCreate(this.owner, this.treePath, child, this));
               if(flag != 0) {
                  break;
               }
            }
         }

         // Whether link items follow the child nodes is decided once per build, by asking the
         // owner's filter about null.
         check = this.owner.getFilter().accepts(null);
      }

      boolean result;
      scanLinks: {
         if(check) {
            for(ModuleNode module : project.getPages().getAllItems()) {
               result = module.isHidden();
               if(flag != 0) {
                  break scanLinks;
               }

               if(result && flag == 0) {
                  continue;
               }

               VariantWeights link = this.item.getLink(module);
               if(link != null) {
                  if(children == null) {
                     children = new ArrayList();
                  }

                  children.add(CachedItem.getOrCreate(this.owner, link, this));
               }

               if(flag != 0) {
                  break;
               }
            }
         }

         // While the flag is 0, a node with no children gets the shared empty list, which is
         // neither cached nor stamped, so each getChildren call on it rebuilds.
         if(children == null) {
            previous = Collections.EMPTY_LIST;
            if(flag == 0) {
               return previous;
            }
         }

         // First build: the new list is cached and stamped with no comparison.
         if(previous == null) {
            previous = children;
            this.owner.nodeListsByItem.put(this.item, children);
            this.cacheStamp = Clock.now();
            return previous;
         }

         result = previous.equals(children);
      }

      // An equal list keeps the old instance and the old stamp.
      if(result) {
         return previous;
      }

      previous = children;
      this.owner.nodeListsByItem.put(this.item, children);
      this.cacheStamp = Clock.now();
      return previous;
   }

   @Override
   public TreeItem getParent() {
      return this.parent;
   }

   @Override
   public Object[] getPath() {
      return this.treePath.getPath();
   }

   /**
    * Fills the map in pre-order, keyed by module and recursing only into ItemNode children; link
    * items are skipped along with their subtrees.
    */
   public void collectInto(Map<Object, TreeItem> map) {
      map.put(this.getValue(), this);
      int flag = TreeItem.getFlag();
      Iterator iterator = this.getChildren().iterator();

      while(iterator.hasNext()) {
         Object child = iterator.next();
         if(child instanceof ItemNode) {
            ((ItemNode)child).collectInto(map);
         }

         if(flag != 0) {
            break;
         }
      }

   }
}
