/*
 * Represents one Bookmark in the tree, with a child ItemNode for each page of the bookmark that is
 * not hidden. getOrCreate keeps one node per bookmark in the model's nodesByKey, and the child
 * list is cached in childrenByKey. getChildren rebuilds that list when none is cached or the model
 * was refreshed after lastUpdate. buildChildren keeps the old list object when the rebuilt
 * contents are equal. addEntries lets RootNode collect entries from every child into one map.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public class KeyNode extends TreeItem {
   private final CachedTreeModel cache;
   private final TreePath path;
   private final Bookmark key;
   private final TreeItem parent;
   /**
    * Starts at Long.MIN_VALUE so any model timestamp counts as newer.
    */
   private long lastUpdate;

   /**
    * Lookup uses Bookmark equality, so equal bookmarks share one node. Once a node exists, the
    * parentPath and parent passed on later calls are ignored.
    */
   static KeyNode getOrCreate(CachedTreeModel model, TreePath parentPath, Bookmark key, TreeItem parent) {
      KeyNode node = model.nodesByKey.get(key);
      if(node == null) {
         node = new KeyNode(model, parentPath, key, parent);
         model.nodesByKey.put(key, node);
      }

      return node;
   }

   private KeyNode(CachedTreeModel cache, TreePath parentPath, Bookmark key, TreeItem parent) {
      this.lastUpdate = -9223372036854775808L;
      this.cache = cache;
      this.key = key;
      this.parent = parent;
      this.icon = IconCatalog.getSpinnerIcon();
      this.path = parentPath.pathByAddingChild(this);
      // Registered under the Bookmark rather than this node, so CachedTreeModel.getPath(key) finds
      // this node's path.
      cache.pathsByNode.put(key, this.path);
      // Builds and caches the children during construction; null means there is no earlier list to
      // compare against.
      this.buildChildren((List)null);
   }

   @Override
   String getLabel() {
      return this.key.toString();
   }

   @Override
   public String toString() {
      return this.key.toString();
   }

   @Override
   public Object getValue() {
      return this.key;
   }

   @Override
   public List getChildren() {
      List children = this.cache.childrenByKey.get(this.key);
      // Rebuilds when nothing is cached for the key yet, or when refresh ran after this node last
      // built its list.
      if(children == null || this.lastUpdate < this.cache.getLastModified()) {
         children = this.buildChildren(children);
      }

      return children;
   }

   @Override
   public TreeItem getParent() {
      return this.parent;
   }

   @Override
   public Object[] getPath() {
      return this.path.getPath();
   }

   /**
    * Walks the bookmark's pages, skips hidden ones and wraps each remaining page in its cached
    * ItemNode. For example, pages A (hidden), B and C give [node(B), node(C)]. If that equals the
    * cached list, the cached object is returned unchanged. Otherwise the new list is stored and
    * stamped. A bookmark with no visible pages yields the shared empty list.
    */
   private List buildChildren(List cached) {
      int flag = TreeItem.getFlag();
      List built = null;
      Iterator pages = this.key.getPages().iterator();

      while(true) {
         boolean result;
         scan: {
            if(pages.hasNext()) {
               ModuleNode page = (ModuleNode)pages.next();
               result = page.isHidden();
               if(flag != 0) {
                  break scan;
               }

               if(result && flag == 0) {
                  continue;
               }

               if(built == null) {
                  built = new ArrayList();
               }

               // Reuses the page's ItemNode through the model caches, using this node's path as
               // the parent path.
               ItemNode child = ItemNode.getOrCreate(this.cache, this.path, page, this);
               built.add(child);
               if(flag == 0) {
                  continue;
               }
            }

            if(built == null) {
               cached = Collections.EMPTY_LIST;
               if(flag == 0) {
                  return cached;
               }
            }

            if(cached == null) {
               break;
            }

            // Equal contents mean the old list object is kept, so the cache entry and the stamp
            // are left untouched.
            result = cached.equals(built);
         }

         if(result) {
            return cached;
         }
         break;
      }

      cached = built;
      this.cache.childrenByKey.put(this.key, built);
      // Stamping here stops getChildren from rebuilding again until the next refresh.
      this.lastUpdate = Clock.now();
      return cached;
   }

   /**
    * Each child ItemNode adds its own entries to the caller's map; RootNode.getNodeMap uses this
    * to build its lookup.
    */
   public void addEntries(Map<Object, TreeItem> map) {
      int flag = TreeItem.getFlagOffset();
      Iterator children = this.getChildren().iterator();

      while(children.hasNext()) {
         ItemNode child = (ItemNode)children.next();
         child.collectInto(map);
         if(flag == 0) {
            break;
         }
      }

   }
}
