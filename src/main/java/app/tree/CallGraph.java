/*
 * Stores explicit links between module nodes, keyed by origin and then by destination, and lazily
 * builds derived incoming and outgoing indexes from them according to the project's preferences
 * mode. addLink and removeLink call the workspace's reset. invalidate, or a change of mode, makes
 * the next ensureComputed rebuild both indexes from scratch. Mode 0 copies the explicit links.
 * Mode 1 derives links from each group's primary and secondary links and from type checks on each
 * item. Mode 2 adds the explicit links plus links to and from each profile's self link. The
 * explicit links can also be written through a CompactXmlWriter, and describePath finds a
 * breadth-first path between two nodes.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class CallGraph {
   /**
    * XORed with a segment's key in unpackSegment; the index into it cycles modulo 7.
    */
   private static final int[] MASK = new int[]{48, 95, 8, 84, 114, 124, 87};
   private final Workspace project;
   /**
    * 0 means both derived indexes must be rebuilt, and 1 means they are current.
    */
   private int buildState = 0;
   /**
    * Starts at -1, so the first mode comparison in ensureComputed normally differs; buildState
    * already forces the first build either way.
    */
   private int lastMode = -1;
   /**
    * Origin, then destination, then link; storing a second link for the same pair replaces the
    * first.
    */
   private final Map<ModuleNode, Map<ModuleNode, VariantWeights>> links = new HashMap();
   /**
    * Destination, then origin, then link; null until ensureComputed first runs.
    */
   private Map<ModuleNode, Map<ModuleNode, VariantWeights>> incoming;
   private Map<ModuleNode, Map<ModuleNode, VariantWeights>> outgoing;
   private static final String[] STRINGS;

   static {
      // Two packed segments; every entry is prefixed by its length and masked with the segment's key.
      String[] strings = new String[7];
      // Filling first keeps every slot non-null when the segments yield fewer entries than the
      // array holds.
      Arrays.fill(strings, "");
      // The returned index is the next free slot, so the second segment continues right after the
      // first.
      int count = unpackSegment(strings, 0, "", 4, 23);
      unpackSegment(strings, count, "", 5, 5);
      STRINGS = strings;
   }

   /**
    * Reads firstLength chars for the first entry and XORs each one with key ^ MASK[k % 7]. The
    * char that follows an entry gives the next entry's length. With firstLength 4, chars 0 to 3
    * form the first entry, char 4 is a length, and the next entry starts at char 5. Returns the
    * index after the last entry written.
    */
   private static int unpackSegment(String[] target, int index, String packed, int firstLength, int key) {
      int length = firstLength;
      int position = 0;

      // An empty packed string skips the loop and returns index unchanged; otherwise the loop ends
      // through the return once position reaches the end.
      while (packed.length() > 0) {
         char[] chars = packed.substring(position, position + length).toCharArray();
         for(int k = 0; k < chars.length; k++) {
            chars[k] = (char)(chars[k] ^ (key ^ MASK[k % 7]));
         }

         target[index++] = new String(chars).intern();
         position += length;
         if(position >= packed.length()) {
            return index;
         }

         length = packed.charAt(position);
         position++;
      }
      return index;
   }

   public CallGraph(Workspace project) {
      this.project = project;
   }

   /**
    * Changes only the explicit links; the derived indexes catch up on the next rebuild.
    */
   void addLink(VariantWeights link) {
      ModuleNode source = link.getOrigin();
      ModuleNode target = link.getDestination();
      this.links.computeIfAbsent(source, key -> {
         return new HashMap();
      }).put(target, link);
      this.project.reset();
   }

   /**
    * Resets the workspace only when the origin has a target map; an emptied inner map is left in
    * place.
    */
   void removeLink(ModuleNode source, ModuleNode target) {
      Map targets = (Map)this.links.get(source);
      if(targets != null) {
         targets.remove(target);
         this.project.reset();
      }

   }

   /**
    * Drops the item both as an origin and as a destination inside every other origin's map.
    */
   void removeItem(ModuleNode item) {
      int flag = NodeGroup.getGlobalFlag();
      this.links.remove(item);
      Iterator iterator = this.links.values().iterator();

      while(iterator.hasNext()) {
         Map targets = (Map)iterator.next();
         targets.remove(item);
         if(flag == 0) {
            return;
         }
      }

      this.project.reset();
   }

   /**
    * Looks up explicit links only, not derived ones; returns null when either level of the map is
    * missing.
    */
   public VariantWeights getLink(ModuleNode source, ModuleNode target) {
      Map targets = (Map)this.links.get(source);
      return targets == null?null:(VariantWeights)targets.get(target);
   }

   /**
    * The returned map is the index's own inner map; an immutable empty map is returned for items
    * with no entry.
    */
   Map<ModuleNode, VariantWeights> getIncoming(ModuleNode item) {
      this.ensureComputed();
      Map sources = (Map)this.incoming.get(item);
      return sources == null? Collections.emptyMap(): sources;
   }

   Map<ModuleNode, VariantWeights> getOutgoing(ModuleNode item) {
      this.ensureComputed();
      Map targets = (Map)this.outgoing.get(item);
      return targets == null? Collections.emptyMap(): targets;
   }

   public GraphCursor createCursor() {
      return new GraphCursor(this.project);
   }

   /**
    * Leaves lastMode as it is, so only the build flag forces the next rebuild.
    */
   public void invalidate() {
      this.buildState = 0;
   }

   void ensureComputed() {
      if(this.lastMode != this.project.getPreferencesEditor().getMode()) {
         this.buildState = 0;
      }

      this.lastMode = this.project.getPreferencesEditor().getMode();
      // The flag is set before building because addAnchorLinks calls getIncoming, which re-enters
      // this method; it must then find the build already marked and not start over.
      if(this.buildState < 1) {
         this.buildState = 1;
         this.incoming = new HashMap();
         this.outgoing = new HashMap();
         // The project's mode decides how the derived links are built.
         switch(this.project.getPreferencesEditor().getMode()) {
         case 0:
            this.addExplicitLinks();
            break;
         case 1:
            this.addScopeLinks();
            break;
         // Any mode other than 0 to 2 leaves both fresh indexes empty.
         case 2:
            this.addAnchorLinks();
         }

      }
   }

   /**
    * Copies every non-null explicit link into both derived indexes.
    */
   private void addExplicitLinks() {
      Iterator maps = this.links.values().iterator();

      while(maps.hasNext()) {
         Map targets = (Map)maps.next();
         Iterator values = targets.values().iterator();

         while(values.hasNext()) {
            VariantWeights link = (VariantWeights)values.next();
            if(link != null) {
               this.addDerivedLink(link);
            }
         }
      }

   }

   /**
    * First links each document group's primary link to its secondary link.
    */
   private void addScopeLinks() {
      Iterator scopes = this.project.getDocumentList().iterator();

      while(scopes.hasNext()) {
         NodeGroup scope = (NodeGroup)scopes.next();
         this.addDerivedLink(VariantWeights.createIfCompatible(scope.getPrimaryLink(), scope.getSecondaryLink()));
      }

      HashMap counts = new HashMap();
      Iterator items = this.project.getPages().getAllItems().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         EdgeCounts itemCounts = (EdgeCounts)counts.computeIfAbsent(item.getProfile(), (Function<NodeGroup, EdgeCounts>)(scope -> {
            return new EdgeCounts();
         }));
         if(item.hasStringType()) {
            ++itemCounts.privateProfileHash;
         }

         if(item.hasBooleanOrCollectionType()) {
            ++itemCounts.passThroughCount;
         }

         if(!item.hasReservedTag()) {
            ++itemCounts.indexConflict;
         }
      }

      // A second pass over the same items, because the tally loop above has used up the first
      // iterator.
      items = this.project.getPages().getAllItems().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         NodeGroup scope = item.getProfile();
         ModuleNode entry = scope.getPrimaryLink();
         ModuleNode exit = scope.getSecondaryLink();
         // Transient items get no derived links at all.
         if(item.isTransient()) {
            continue;
         }

         // A string-typed item links to its profile's entry and to each extra profile's primary
         // link.
         if(item.hasStringType()) {
            this.addDerivedLink(VariantWeights.createIfCompatible(item, entry));
            if(item.getExtraProfiles() != null) {
               Iterator extraScopes = item.getExtraProfiles().iterator();

               while(extraScopes.hasNext()) {
                  NodeGroup extraScope = (NodeGroup)extraScopes.next();
                  this.addDerivedLink(VariantWeights.createIfCompatible(item, extraScope.getPrimaryLink()));
               }
            }
         }

         // An item of boolean or collection type sits between its profile's entry and exit. It
         // also links to each extra profile's secondary link.
         if(item.hasBooleanOrCollectionType()) {
            this.addDerivedLink(VariantWeights.createIfCompatible(entry, item));
            this.addDerivedLink(VariantWeights.createIfCompatible(item, exit));
            if(item.getExtraProfiles() != null) {
               Iterator extraScopes = item.getExtraProfiles().iterator();

               while(extraScopes.hasNext()) {
                  NodeGroup extraScope = (NodeGroup)extraScopes.next();
                  this.addDerivedLink(VariantWeights.createIfCompatible(item, extraScope.getSecondaryLink()));
               }
            }
         }

         // For example, a boolean item without a reserved tag, in a profile with entry E and exit
         // X, gets E to item, item to X and X to item.
         if(!item.hasReservedTag()) {
            this.addDerivedLink(VariantWeights.createIfCompatible(exit, item));
         }
      }
   }

   /**
    * Explicit links go in first, so that the getIncoming check below sees them.
    */
   private void addAnchorLinks() {
      this.addExplicitLinks();
      Iterator items = this.project.getPages().getAllItems().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         ModuleNode anchor = item.getProfile().getSelfLink();
         // Incoming also includes links added earlier in this loop, such as an item's link to its
         // anchor, so the result can depend on item order.
         if(this.getIncoming(item).isEmpty()) {
            this.addDerivedLink(VariantWeights.createIfCompatible(anchor, item));
         }

         // Items with a reserved tag link back to their own anchor and to each extra profile's
         // self link.
         if(item.hasReservedTag()) {
            this.addDerivedLink(VariantWeights.createIfCompatible(item, anchor));
            if(item.getExtraProfiles() == null) {
               continue;
            }

            Iterator extraScopes = item.getExtraProfiles().iterator();

            while(extraScopes.hasNext()) {
               NodeGroup extraScope = (NodeGroup)extraScopes.next();
               this.addDerivedLink(VariantWeights.createIfCompatible(item, extraScope.getSelfLink()));
            }
         }
      }
   }

   /**
    * A null link, as createIfCompatible may return, is ignored. Writing both maps keeps incoming
    * and outgoing mirror images of each other.
    */
   private void addDerivedLink(VariantWeights link) {
      if(link == null) {
         return;
      }

      ModuleNode source = link.getOrigin();
      ModuleNode target = link.getDestination();
      this.outgoing.computeIfAbsent(source, key -> {
         return new HashMap();
      }).put(target, link);
      this.incoming.computeIfAbsent(target, key -> {
         return new HashMap();
      }).put(source, link);
   }

   /**
    * Writes each origin under name STRINGS[6] with its formatted name, then each destination under
    * STRINGS[3]. When flag is nonzero, destinations that pages no longer holds are skipped.
    */
   void write(CompactXmlWriter writer, boolean compact) {
      int flag = NodeGroup.getGlobalFlag();
      Context2 pages = this.project.getPages();
      Iterator linkIterator = this.links.entrySet().iterator();

      outer:
      while(true) {
         boolean hasNext = linkIterator.hasNext();
         while(hasNext) {
            Map.Entry entry = (Map.Entry)linkIterator.next();
            ModuleNode source = (ModuleNode)entry.getKey();
            writer.name(STRINGS[6]);
            writer.stringProperty(STRINGS[5], source.formatName(compact));
            Iterator targetIterator = ((Map)entry.getValue()).entrySet().iterator();

            while(true) {
               if(targetIterator.hasNext()) {
                  Map.Entry targetEntry = (Map.Entry)targetIterator.next();
                  ModuleNode target = (ModuleNode)targetEntry.getKey();
                  hasNext = pages.hasItem(target);
                  if(flag == 0) {
                     break;
                  }

                  if(!hasNext && flag != 0) {
                     continue;
                  }

                  VariantWeights link = (VariantWeights)targetEntry.getValue();
                  writer.name(STRINGS[3]);
                  writer.stringProperty(STRINGS[2], target.formatName(compact));
                  String shares = link.formatWeights();
                  // The weights property is omitted when formatWeights returns an empty string.
                  if(!shares.isEmpty()) {
                     writer.stringProperty(STRINGS[4], shares);
                  }

                  // Compact output leaves out the note.
                  if(!compact) {
                     writer.writeStringProperty(STRINGS[1], link.getNote());
                  }

                  writer.beginObject();
                  if(flag != 0) {
                     continue;
                  }
               }

               writer.beginObject();
               if(flag == 0) {
                  return;
               }

               continue outer;
            }
         }

         return;
      }
   }

   /**
    * Walks the parent map back from target and inserts at the front. For A to B to C, the parents
    * {B:A, C:B} give the list A, B, C. Returns an empty list when no path exists.
    */
   private List<ModuleNode> findPath(ModuleNode target, ModuleNode origin) {
      int flag = NodeGroup.getInverseFlag();
      HashMap parents = new HashMap();
      if(!this.search(target, origin, parents)) {
         return Collections.emptyList();
      } else {
         ArrayList path = new ArrayList();
         ModuleNode current = target;

         while(current != null) {
            path.add(0, current);
            current = (ModuleNode)parents.get(current);
            if(flag != 0) {
               return path;
            }
         }

         return path;
      }
   }

   // Breadth-first search along outgoing links from origin until target is reached,
   // recording the predecessor of every item that gets queued.
   private boolean search(ModuleNode target, ModuleNode origin, Map<ModuleNode, ModuleNode> parents) {
      // Used as a FIFO queue, since remove(0) takes the oldest entry.
      ArrayList queue = new ArrayList();
      int flag = NodeGroup.getInverseFlag();
      queue.add(origin);
      Set visited = new HashSet();

      while(!queue.isEmpty()) {
         ModuleNode current = (ModuleNode)queue.remove(0);
         if(current == target) {
            return true;
         }

         // Items are marked on dequeue, not on enqueue, so an item can be queued more than once;
         // its recorded parent is then the last item that queued it.
         visited.add(current);
         // Follows each node's own outgoing links rather than this graph's derived index.
         Iterator neighbours = current.getOutgoingLinks().keySet().iterator();

         while(neighbours.hasNext()) {
            ModuleNode next = (ModuleNode)neighbours.next();
            boolean seen = visited.contains(next);
            if(flag != 0) {
               return false;
            }

            if(!seen) {
               queue.add(next);
               parents.put(next, current);
            }
         }

         if(flag != 0) {
            return false;
         }
      }

      return false;
   }

   /**
    * Joins the path's names, origin first, with the STRINGS[0] separator; returns an empty string
    * when no path is found.
    */
   public String describePath(ModuleNode target, ModuleNode origin) {
      int flag = NodeGroup.getGlobalFlag();
      List path = this.findPath(target, origin);
      if(path.isEmpty()) {
         return "";
      } else {
         StringBuilder builder = new StringBuilder();
         Iterator iterator = path.iterator();

         while(iterator.hasNext()) {
            ModuleNode item = (ModuleNode)iterator.next();
            if(flag == 0) {
               break;
            }

            if(builder.length() > 0) {
               builder.append(STRINGS[0]);
            }

            builder.append(item.getName());
         }

         return builder.toString();
      }
   }
}
