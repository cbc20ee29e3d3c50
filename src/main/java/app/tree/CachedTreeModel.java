/*
 * Exposes a Workspace to Swing as a TreeModel made of TreeItem nodes under a RootNode, built
 * lazily and refreshed on demand. The package-visible maps are caches shared with the node
 * classes: KeyNode and RootNode register paths and reuse nodes through them, so a rebuilt child
 * list can contain the same node objects as before. refresh() advances a timestamp and fires a
 * structure-changed event from the root. Each node compares its own lastUpdate with
 * getLastModified inside getChildren and rebuilds only when it is older.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CachedTreeModel implements TreeModel {
   /**
    * Keyed by a node's underlying value (the workspace object, a Bookmark), not by the TreeItem,
    * so getPath is called with model objects.
    */
   final Map<Object, TreePath> pathsByNode;
   private final TreeItem root;
   private final NodeFilter filter;
   private long lastModified;
   /**
    * Holds one KeyNode per Bookmark, letting KeyNode.getOrCreate return the same node on every
    * rebuild.
    */
   final Map<Bookmark, KeyNode> nodesByKey;
   /**
    * Latest child list for each Bookmark, read by KeyNode.getChildren and replaced by
    * KeyNode.buildChildren.
    */
   final Map<Bookmark, List<ItemNode>> childrenByKey;
   final Map<ModuleNode, ItemNode> nodesByItem;
   final Map<ModuleNode, List<TreeItem>> nodeListsByItem;
   final Map<ModuleNode, List<CachedItem>> sectionsByItem;
   final Map<VariantWeights, CachedItem> sectionsByFilter;
   final Map<FlagSnapshot, SimpleItem> viewsBySource;
   /**
    * A plain list, so a listener added twice is notified twice and remove drops only one
    * occurrence.
    */
   private List<TreeModelListener> listeners;
   private static final String[] messages;

   public CachedTreeModel(Workspace workspace, NodeFilter filter) {
      int flag = TreeItem.getFlag();
      this.pathsByNode = new HashMap();
      this.nodesByKey = new HashMap();
      this.childrenByKey = new HashMap();
      this.nodesByItem = new HashMap();
      this.nodeListsByItem = new HashMap();
      this.sectionsByItem = new HashMap();
      this.sectionsByFilter = new HashMap();
      this.viewsBySource = new HashMap();
      this.listeners = new ArrayList();
      NodeFilter chosenFilter;
      if(filter == null) {
         chosenFilter = new NodeFilter();
         if(flag != 0) {
            chosenFilter = filter;
         }
      } else {
         chosenFilter = filter;
      }

      this.filter = chosenFilter;
      // Created only after every map and the filter are set, because RootNode's constructor writes
      // into pathsByNode and builds KeyNodes through nodesByKey and childrenByKey straight away.
      this.root = new RootNode(this, workspace);
      // Taken after the root built its children; nodes compare their own stamps against this value
      // on each getChildren call.
      this.lastModified = Clock.now();
   }

   /**
    * Advancing the stamp marks every node whose lastUpdate is older as stale, so each rebuilds on
    * its next getChildren. Firing from the root makes views reload the whole tree.
    */
   public void refresh() {
      this.lastModified = Clock.now();
      this.fireStructureChanged(this.root);
   }

   protected long getLastModified() {
      return this.lastModified;
   }

   @Override
   public Object getChild(Object parent, int index) {
      // Casts parent to TreeItem and passes index straight to List.get, so a non-TreeItem throws
      // ClassCastException and an out-of-range index throws IndexOutOfBoundsException. getChildren
      // may rebuild a stale node first.
      TreeItem node = (TreeItem)parent;
      List children = node.getChildren();
      Object child = children.get(index);
      return child;
   }

   @Override
   public int getChildCount(Object parent) {
      TreeItem node = (TreeItem)parent;
      List children = node.getChildren();
      return children.size();
   }

   @Override
   public int getIndexOfChild(Object parent, Object child) {
      // The caller gets -1 whatever child it asks about.
      return -1;
   }

   @Override
   public Object getRoot() {
      return this.root;
   }

   @Override
   public boolean isLeaf(Object node) {
      // Goes through getChildCount, so asking for leaf status can trigger the same stale-node
      // rebuild as reading children.
      return this.getChildCount(node) == 0;
   }

   @Override
   public void valueForPathChanged(TreePath path, Object newValue) {
      // Edits made through the view change no node; the call only writes a log entry.
      LogConsole.logValue(LogLevel.INFO, messages[0]);
   }

   /**
    * Returns the path stored under a model value, such as a Bookmark, or null if that value was
    * never registered. The map is seeded from the root only when it is still empty.
    */
   public TreePath getPath(Object value) {
      if(this.pathsByNode.isEmpty()) {
         this.cacheNodePath(this.root);
      }

      return this.pathsByNode.get(value);
   }

   /**
    * Stores a TreeItem's path under its value, skipping items whose path is null or empty. Objects
    * of other types are reported with their class.
    */
   private void cacheNodePath(Object node) {
      int flag = TreeItem.getFlagOffset();
      if(node instanceof TreeItem) {
         TreeItem item = (TreeItem)node;
         Object value = item.getValue();
         Object[] path = item.getPath();
         if(path == null || path.length == 0) {
            return;
         }

         this.pathsByNode.put(value, new TreePath(path));
         if(flag != 0) {
            return;
         }
      }

      DebugLog.logPair(messages[1], node.getClass());
   }

   @Override
   public void addTreeModelListener(TreeModelListener listener) {
      this.listeners.add(listener);
   }

   @Override
   public void removeTreeModelListener(TreeModelListener listener) {
      this.listeners.remove(listener);
   }

   private void fireStructureChanged(Object node) {
      int flag = TreeItem.getFlagOffset();
      // The event path holds only the given node, so listeners treat that node as the root of the
      // changed structure.
      TreeModelEvent event = new TreeModelEvent(this, new Object[]{node});
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         TreeModelListener listener = (TreeModelListener)iterator.next();
         listener.treeStructureChanged(event);
         if(flag == 0) {
            break;
         }
      }

   }

   NodeFilter getFilter() {
      return this.filter;
   }

   static {
      // Slots are pre-filled by Arrays.fill, so an index the loop below never writes reads as a
      // String, not null.
      String[] decoded = new String[2];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      char chunkLength = '!';
      int offset = -1;

      outer:
      while (packedLength > 0) {
         ++offset;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int charCount = chars.length;
         int index = 0;
         int end = charCount;
         char[] buffer = chars;
         int key = 44;
         int state;
         if(charCount <= 1) {
            state = 0;
         } else {
            state = 1;
         }

         while(true) {
            if(state == 0) {
               int mask = key;
               char[] source = buffer;
               int position = index;

               while(true) {
                  char[] target = source;
                  int targetPosition = position;
                  int currentMask = mask;
                  char current = source[position];
                  int salt;
                  switch(index % 7) {
                  case 0:
                     salt = 61;
                     break;
                  case 1:
                     salt = 117;
                     break;
                  case 2:
                     salt = 70;
                     break;
                  case 3:
                     salt = 37;
                     break;
                  case 4:
                     salt = 10;
                     break;
                  case 5:
                     salt = 123;
                     break;
                  default:
                     salt = 82;
                  }

                  target[targetPosition] = (char)(current ^ (currentMask ^ salt));
                  ++index;
                  if(key != 0) {
                     break;
                  }

                  mask = key;
                  source = buffer;
                  position = key;
               }

               state = 1;
               continue;
            }

            int limit = end;
            char[] bufferCopy = buffer;
            int keyCopy = key;
            end = limit;
            if(limit <= index) {
               String value = (new String(buffer)).intern();
               int endCopy = end;
               decoded[count++] = value;
               if((offset += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(offset);
                  break;
               }

               break outer;
            }

            state = 0;
         }
      }
      messages = decoded;
   }
}
