/*
 * Top node of the tree for a Workspace, with one KeyNode child for each group of the workspace's
 * pages. The constructor registers its one-element path under the workspace object in pathsByNode
 * and builds its children at once. getChildren rebuilds when the model's lastModified is newer
 * than lastUpdate, and the list is replaced only when the rebuilt one differs. getNodeMap collects
 * entries from the key nodes the first time it is called and returns that same map afterwards,
 * since nothing shown clears it.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public class RootNode extends TreeItem {
   /**
    * Computed once at class load and shared by every RootNode; it serves as label, toString and
    * value.
    */
   private static final String label;
   private final CachedTreeModel model;
   private final TreePath path;
   private final Workspace source;
   /**
    * Starts as an empty list so the first equals comparison in refreshChildren has a list to
    * compare against.
    */
   private List<KeyNode> children = new ArrayList();
   /**
    * Long.MIN_VALUE makes any model stamp count as newer until a rebuild changes the list.
    */
   private long lastUpdate = Long.MIN_VALUE;
   private Map<Object, TreeItem> nodeMap;

   RootNode(CachedTreeModel model, Workspace source) {
      this.model = model;
      this.source = source;
      this.icon = IconCatalog.getFileIcon();
      this.path = new TreePath(this);
      // Keyed by the workspace object, while getValue returns the label, so getPath(source) is the
      // lookup that finds this node.
      model.pathsByNode.put(source, this.path);
      this.refreshChildren();
   }

   /**
    * Built lazily from the children that exist at the first call; later calls return the same map.
    */
   Map<Object, TreeItem> getNodeMap() {
      int flag = TreeItem.getFlag();
      if(this.nodeMap == null) {
         this.nodeMap = new HashMap();
         Iterator keys = this.children.iterator();

         while(keys.hasNext()) {
            KeyNode keyNode = (KeyNode)keys.next();
            keyNode.addEntries(this.nodeMap);
            if(flag != 0) {
               break;
            }
         }
      }

      return this.nodeMap;
   }

   @Override
   String getLabel() {
      return label;
   }

   @Override
   public String toString() {
      return label;
   }

   @Override
   public Object getValue() {
      return label;
   }

   @Override
   public List getChildren() {
      // Rebuilds only when the model was refreshed after the last change to the children list.
      if(this.lastUpdate < this.model.getLastModified()) {
         this.refreshChildren();
      }

      return this.children;
   }

   /**
    * Wraps each group in its cached KeyNode. Because KeyNode.getOrCreate returns the same node for
    * an equal Bookmark, unchanged groups produce a list equal to the current one. For example,
    * groups [g1, g2] rebuilt with no change give [k1, k2] again, and neither the list nor
    * lastUpdate is touched. A workspace with no groups gives the shared empty list.
    */
   private void refreshChildren() {
      List built = null;
      int flag = TreeItem.getFlagOffset();
      Iterator groups = this.source.getPages().getGroups().iterator();
      ArrayList snapshot;

      while(true) {
         if(groups.hasNext()) {
            Bookmark group = (Bookmark)groups.next();
            snapshot = (ArrayList)built;
            if(flag == 0) {
               break;
            }

            if(snapshot == null) {
               built = new ArrayList();
            }

            KeyNode keyNode = KeyNode.getOrCreate(this.model, this.path, group, this);
            built.add(keyNode);
            if(flag != 0) {
               continue;
            }
         }

         snapshot = (ArrayList)built;
         break;
      }

      if(snapshot == null) {
         this.children = Collections.emptyList();
         if(flag != 0) {
            return;
         }
      }

      // Replaces the list and stamps the time only when membership or order changed, so views keep
      // the same list object otherwise.
      if(!this.children.equals(built)) {
         this.children = built;
         this.lastUpdate = Clock.now();
      }

   }

   @Override
   public TreeItem getParent() {
      // A null parent marks this node as the top of the tree.
      return null;
   }

   @Override
   public Object[] getPath() {
      return this.path.getPath();
   }

   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      int end = length;
      char[] buffer = chars;
      int key = 123;
      int state;
      if (length == 1) {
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
                  salt = 73;
                  break;
               case 1:
                  salt = 56;
                  break;
               case 2:
                  salt = 127;
                  break;
               case 3:
                  salt = 89;
                  break;
               case 4:
                  salt = 43;
                  break;
               case 5:
                  salt = 52;
                  break;
               default:
                  salt = 117;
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
            String decoded = (new String(buffer)).intern();
            int endCopy = end;
            // The label passes through TextUtil.normalize and is then upper-cased with
            // String.toUpperCase, which uses the default locale.
            label = TextUtil.normalize(decoded).toUpperCase();
            break;
         }

         state = 0;
      }
   }
}
