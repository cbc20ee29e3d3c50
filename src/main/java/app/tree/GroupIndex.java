/*
 * Keeps the pairwise groups of elements in one channel of a workspace that share a module,
 * rebuilding them lazily on the first getGroups call after a reset. regroup first clears every
 * group's constraints and then scans each pair of the channel's elements against every module. A
 * module flagged for both elements of a pair becomes a constraint on that pair's group.
 * Constraints the group does not accept are then dropped, along with any group left with none. The
 * group collection is kept across rebuilds, so a pair that still shares a module reuses its group.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupIndex {
   private final Workspace schematic;
   private final Category kind;
   /**
    * Groups survive reset and regroup; only their constraints are rebuilt, and a group leaves this
    * collection only by ending a rebuild with no constraints.
    */
   private final Collection<JoinPair> groups = new ArrayList();
   /**
    * Set by regroup and cleared only by reset, so repeated getGroups calls reuse the groups until
    * a caller marks them stale.
    */
   private boolean rebuilt = false;

   public GroupIndex(Workspace schematic, Category kind) {
      this.schematic = schematic;
      this.kind = kind;
   }

   /**
    * Does not rebuild at once; the next getGroups call does the work.
    */
   public void reset() {
      this.rebuilt = false;
   }

   private void regroup() {
      int flag = Element.getFlag();
      if (!this.rebuilt) {
         this.rebuilt = true;
         // While the shared flag from Element is nonzero, every group is cleared before the scan,
         // so stale constraints never carry over.
         Iterator groupIterator = this.groups.iterator();

         while(groupIterator.hasNext()) {
            JoinPair group = (JoinPair)groupIterator.next();
            group.clearConstraints();
            if (flag == 0) {
               break;
            }
         }

         List modules = this.schematic.getPages().getAllItems();
         List elements = this.schematic.getChannel(this.kind).getElements();
         int first = 0;

         // Visits each unordered pair once, with left always earlier in the list; for three
         // elements that is (0,1), (0,2) and (1,2).
         outer:
         while(first < elements.size()) {
            Object current = elements.get(first);

            restart:
            while(true) {
               Element left = (Element)current;
               int second = first + 1;

               advance:
               while(true) {
                  int position = second;

                  scan:
                  while(position < elements.size()) {
                     Element right = (Element)elements.get(second);
                     current = modules.iterator();
                     if (flag == 0) {
                        continue restart;
                     }

                     Object moduleIterator = current;

                     while(((Iterator)moduleIterator).hasNext()) {
                        ModuleNode module = (ModuleNode)((Iterator)moduleIterator).next();
                        position = module.hasFlag(left) ? 1 : 0;
                        if (flag == 0) {
                           continue scan;
                        }

                        // A module must be flagged for both elements to become a constraint, and
                        // findOrCreateGroup keeps a single group per pair.
                        if (position != 0 && module.hasFlag(right)) {
                           this.findOrCreateGroup(left, right).addConstraint(module);
                        }

                        if (flag == 0) {
                           break;
                        }
                     }

                     ++second;
                     if (flag == 0) {
                        break;
                     }

                     continue advance;
                  }

                  ++first;
                  if (flag == 0) {
                     break;
                  }

                  continue outer;
               }

               break;
            }

            break;
         }

         // Empty groups are gathered here and removed only after the loop over groups ends.
         Set emptied = new HashSet();
         Iterator iterator = this.groups.iterator();
         Collection target;

         groupLoop:
         while(true) {
            done: {
               if (iterator.hasNext()) {
                  JoinPair group = (JoinPair)iterator.next();
                  // Rejected modules are collected first and removed in a second pass, so the
                  // constraint set is not changed while it is being iterated.
                  Set unsatisfied = new HashSet();
                  target = group.getConstraints();
                  if (flag != 0) {
                     Iterator constraintIterator = ((Set)target).iterator();
                     boolean result = false;
                     int state;

                     while(true) {
                        if (constraintIterator.hasNext()) {
                           ModuleNode module = (ModuleNode)constraintIterator.next();
                           result = group.isSatisfiedBy(module);
                           if (flag == 0) {
                              state = 1;
                              break;
                           }

                           if (!result) {
                              unsatisfied.add(module);
                           }

                           if (flag != 0) {
                              continue;
                           }
                        }

                        constraintIterator = unsatisfied.iterator();
                        state = 0;
                        break;
                     }

                     while(true) {
                        if (state != 0) {
                           removal: {
                              if (result) {
                                 group.removeConstraint((ModuleNode)constraintIterator.next());
                                 if (flag == 0) {
                                    break removal;
                                 }

                                 if (flag != 0) {
                                    state = 0;
                                    continue;
                                 }
                              }

                              // A group whose constraints were all rejected, or that gained none
                              // in this rebuild, is marked for removal.
                              if (group.getConstraints().isEmpty()) {
                                 emptied.add(group);
                              }
                           }

                           if (flag == 0) {
                              break done;
                           }

                           continue groupLoop;
                        }

                        result = constraintIterator.hasNext();
                        state = 1;
                     }
                  }

                  break;
               }
            }

            target = this.groups;
            break;
         }

         target.removeAll(emptied);
      }
   }

   /**
    * Pairs are matched in either order, because the test only asks whether the group involves both
    * elements.
    */
   private JoinPair findOrCreateGroup(Element left, Element right) {
      int flag = Element.getFlag();
      Iterator iterator = this.groups.iterator();
      JoinPair found;

      while(true) {
         if (iterator.hasNext()) {
            JoinPair candidate = (JoinPair)iterator.next();
            found = candidate;
            if (flag == 0) {
               break;
            }

            if (found.involves(left) && candidate.involves(right)) {
               return candidate;
            }

            if (flag != 0) {
               continue;
            }
         }

         // Reached only when no existing group involves both elements; the new group is added to
         // the collection before it is returned.
         found = JoinPair.of(left, right);
         break;
      }

      JoinPair group = found;
      this.groups.add(group);
      return group;
   }

   /**
    * Every caller gets up-to-date groups without calling regroup directly, and receives the live
    * collection rather than a copy.
    */
   public Collection<JoinPair> getGroups() {
      this.regroup();
      return this.groups;
   }
}
