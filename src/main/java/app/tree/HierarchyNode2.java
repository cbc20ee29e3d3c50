/*
 * Turns a node and its ancestors, found through parent ids in a map, into a linked ExprScope chain
 * that runs from the topmost ancestor down to this node. The walk up stops at the first parent id
 * the map does not contain.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HierarchyNode2 {
   private final Category owner;
   private final String label;
   private final int parentId;
   private final String value;
   private final String kind;

   HierarchyNode2(Category owner, String label, int parentId, String value, String kind) {
      this.owner = owner;
      this.label = label;
      this.parentId = parentId;
      this.value = value;
      this.kind = kind;
   }

   ExprScope buildChain(Map<Integer, HierarchyNode2> nodes) {
      List<HierarchyNode2> chain = new ArrayList<>();
      int flags = SqlWriter.getFlags();
      HierarchyNode2 current = this;

      while (current != null) {
         // Inserting at the front puts the topmost ancestor first; for example, node 5 with parent
         // 2, whose own parent id is not in the map, gives [2, 5].
         chain.add(0, current);
         current = nodes.get(current.parentId);
         if (flags == 0) {
            break;
         }
      }

      ExprScope head = null;
      ExprScope tail = null;

      for (HierarchyNode2 node : chain) {
         if (flags == 0) {
            return head;
         }

         if (head == null) {
            // The first scope uses the root's label and kind; each later scope links to the
            // previous one and uses that node's kind and value.
            tail = new ExprScope(node.label, node.kind);
            head = tail;
         } else {
            tail = new ExprScope(tail, node.kind, node.value);
         }

         if (flags == 0) {
            break;
         }
      }

      // Head is the root's scope, not this node's.
      return head;
   }

   static Category getOwner(HierarchyNode2 node) {
      return node.owner;
   }
}
