package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class CallGraph {
   private static final int[] MASK = new int[]{48, 95, 8, 84, 114, 124, 87};
   private final Workspace project;
   private int buildState = 0;
   private int lastMode = -1;
   private final Map<ModuleNode, Map<ModuleNode, Annotation>> links = new HashMap();
   private Map<ModuleNode, Map<ModuleNode, Annotation>> incoming;
   private Map<ModuleNode, Map<ModuleNode, Annotation>> outgoing;
   private static final String[] STRINGS;

   static {
      // Two packed segments; every entry is prefixed by its length and masked with the segment's key.
      String[] strings = new String[7];
      int count = unpackSegment(strings, 0, "", 4, 23);
      unpackSegment(strings, count, "", 5, 5);
      STRINGS = strings;
   }

   private static int unpackSegment(String[] target, int index, String packed, int firstLength, int key) {
      int length = firstLength;
      int position = 0;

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

   void addLink(Annotation link) {
      ModuleNode source = link.getSource();
      ModuleNode target = link.getTarget();
      this.links.computeIfAbsent(source, key -> {
         return new HashMap();
      }).put(target, link);
      this.project.reset();
   }

   void removeLink(ModuleNode source, ModuleNode target) {
      Map targets = (Map)this.links.get(source);
      if(targets != null) {
         targets.remove(target);
         this.project.reset();
      }

   }

   void removeItem(ModuleNode item) {
      int flag = Scope.getGlobalFlag();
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

   public Annotation getLink(ModuleNode source, ModuleNode target) {
      Map targets = (Map)this.links.get(source);
      return targets == null?null:(Annotation)targets.get(target);
   }

   Map<ModuleNode, Annotation> getIncoming(ModuleNode item) {
      this.ensureComputed();
      Map sources = (Map)this.incoming.get(item);
      return sources == null? Collections.emptyMap(): sources;
   }

   Map<ModuleNode, Annotation> getOutgoing(ModuleNode item) {
      this.ensureComputed();
      Map targets = (Map)this.outgoing.get(item);
      return targets == null? Collections.emptyMap(): targets;
   }

   public GraphCursor createCursor() {
      return new GraphCursor(this.project);
   }

   public void invalidate() {
      this.buildState = 0;
   }

   void ensureComputed() {
      if(this.lastMode != this.project.getSettings().getMode()) {
         this.buildState = 0;
      }

      this.lastMode = this.project.getSettings().getMode();
      if(this.buildState < 1) {
         this.buildState = 1;
         this.incoming = new HashMap();
         this.outgoing = new HashMap();
         // The project's mode decides how the derived links are built.
         switch(this.project.getSettings().getMode()) {
         case 0:
            this.addExplicitLinks();
            break;
         case 1:
            this.addScopeLinks();
            break;
         case 2:
            this.addAnchorLinks();
         }

      }
   }

   private void addExplicitLinks() {
      Iterator maps = this.links.values().iterator();

      while(maps.hasNext()) {
         Map targets = (Map)maps.next();
         Iterator values = targets.values().iterator();

         while(values.hasNext()) {
            Annotation link = (Annotation)values.next();
            if(link != null) {
               this.addDerivedLink(link);
            }
         }
      }

   }

   private void addScopeLinks() {
      Iterator scopes = this.project.getScopes().iterator();

      while(scopes.hasNext()) {
         Scope scope = (Scope)scopes.next();
         this.addDerivedLink(Annotation.createIfCompatible(scope.getEntryItem(), scope.getExitItem()));
      }

      HashMap counts = new HashMap();
      Iterator items = this.project.getPages().getPages().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         EdgeCounts itemCounts = (EdgeCounts)counts.computeIfAbsent(item.getScope(), (Function<Scope, EdgeCounts>)(scope -> {
            return new EdgeCounts();
         }));
         if(item.linksToEntry()) {
            ++itemCounts.privateProfileHash;
         }

         if(item.isPassThrough()) {
            ++itemCounts.passThroughCount;
         }

         if(!item.matchesAllTags()) {
            ++itemCounts.indexConflict;
         }
      }

      items = this.project.getPages().getPages().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         Scope scope = item.getScope();
         ModuleNode entry = scope.getEntryItem();
         ModuleNode exit = scope.getExitItem();
         if(item.isExcluded()) {
            continue;
         }

         if(item.linksToEntry()) {
            this.addDerivedLink(Annotation.createIfCompatible(item, entry));
            if(item.getExtraScopes() != null) {
               Iterator extraScopes = item.getExtraScopes().iterator();

               while(extraScopes.hasNext()) {
                  Scope extraScope = (Scope)extraScopes.next();
                  this.addDerivedLink(Annotation.createIfCompatible(item, extraScope.getEntryItem()));
               }
            }
         }

         if(item.isPassThrough()) {
            this.addDerivedLink(Annotation.createIfCompatible(entry, item));
            this.addDerivedLink(Annotation.createIfCompatible(item, exit));
            if(item.getExtraScopes() != null) {
               Iterator extraScopes = item.getExtraScopes().iterator();

               while(extraScopes.hasNext()) {
                  Scope extraScope = (Scope)extraScopes.next();
                  this.addDerivedLink(Annotation.createIfCompatible(item, extraScope.getExitItem()));
               }
            }
         }

         if(!item.matchesAllTags()) {
            this.addDerivedLink(Annotation.createIfCompatible(exit, item));
         }
      }
   }

   private void addAnchorLinks() {
      this.addExplicitLinks();
      Iterator items = this.project.getPages().getPages().iterator();

      while(items.hasNext()) {
         ModuleNode item = (ModuleNode)items.next();
         ModuleNode anchor = item.getScope().getAnchorItem();
         if(this.getIncoming(item).isEmpty()) {
            this.addDerivedLink(Annotation.createIfCompatible(anchor, item));
         }

         if(item.matchesAllTags()) {
            this.addDerivedLink(Annotation.createIfCompatible(item, anchor));
            if(item.getExtraScopes() == null) {
               continue;
            }

            Iterator extraScopes = item.getExtraScopes().iterator();

            while(extraScopes.hasNext()) {
               Scope extraScope = (Scope)extraScopes.next();
               this.addDerivedLink(Annotation.createIfCompatible(item, extraScope.getAnchorItem()));
            }
         }
      }
   }

   private void addDerivedLink(Annotation link) {
      if(link == null) {
         return;
      }

      ModuleNode source = link.getSource();
      ModuleNode target = link.getTarget();
      this.outgoing.computeIfAbsent(source, key -> {
         return new HashMap();
      }).put(target, link);
      this.incoming.computeIfAbsent(target, key -> {
         return new HashMap();
      }).put(source, link);
   }

   void write(XmlWriter writer, boolean compact) {
      int flag = Scope.getGlobalFlag();
      Context2 pages = this.project.getPages();
      Iterator linkIterator = this.links.entrySet().iterator();

      outer:
      while(true) {
         boolean hasNext = linkIterator.hasNext();
         while(hasNext) {
            Map.Entry entry = (Map.Entry)linkIterator.next();
            ModuleNode source = (ModuleNode)entry.getKey();
            writer.startElement(STRINGS[6]);
            writer.attribute(STRINGS[5], source.formatName(compact));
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

                  Annotation link = (Annotation)targetEntry.getValue();
                  writer.startElement(STRINGS[3]);
                  writer.attribute(STRINGS[2], target.formatName(compact));
                  String shares = link.formatShares();
                  if(!shares.isEmpty()) {
                     writer.attribute(STRINGS[4], shares);
                  }

                  if(!compact) {
                     writer.writeElement(STRINGS[1], link.getNote());
                  }

                  writer.endElement();
                  if(flag != 0) {
                     continue;
                  }
               }

               writer.endElement();
               if(flag == 0) {
                  return;
               }

               continue outer;
            }
         }

         return;
      }
   }

   private List<ModuleNode> findPath(ModuleNode target, ModuleNode origin) {
      int flag = Scope.getFlagMask();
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

         path.add(0, target);
         return path;
      }
   }

   // Breadth-first search along outgoing links from origin until target is reached,
   // recording the predecessor of every item that gets queued.
   private boolean search(ModuleNode target, ModuleNode origin, Map<ModuleNode, ModuleNode> parents) {
      ArrayList queue = new ArrayList();
      int flag = Scope.getFlagMask();
      queue.add(origin);
      Set visited = new HashSet();

      while(!queue.isEmpty()) {
         ModuleNode current = (ModuleNode)queue.remove(0);
         if(current == target) {
            return true;
         }

         visited.add(current);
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

   public String describePath(ModuleNode target, ModuleNode origin) {
      int flag = Scope.getGlobalFlag();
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
