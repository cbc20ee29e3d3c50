/*
 * Applies edits made in a Swing tree of DefaultMutableTreeNode objects back to the data model. For
 * inserts, the user object of the parent at the end of the event path chooses the action. A
 * Context2 parent gets new groups, a Bookmark parent gets new pages, and a ModuleNode parent gets
 * new child nodes. For removals, each removed node's own user object is checked instead: a
 * Bookmark is removed from the owner, a ModuleNode is detached, and a Context2 is only logged.
 * Change and structure events are ignored, and user objects of unexpected types are logged with
 * their class name.
 */
package app.tree;

import java.util.Arrays;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

class ModelChangeListener implements TreeModelListener {
   /**
    * Target for group inserts and removals; it is set once in the constructor.
    */
   private final Context2 owner;
   private static final String[] messages;

   public ModelChangeListener(Context2 owner) {
      this.owner = owner;
   }

   @Override
   public void treeNodesChanged(TreeModelEvent event) {
   }

   @Override
   public void treeNodesInserted(TreeModelEvent event) {
      // The event's children and childIndices arrays are parallel, so children[i] belongs at
      // position childIndices[i] under the parent.
      int flag = TreeItem.getFlag();
      int[] childIndices = event.getChildIndices();
      Object[] children = event.getChildren();
      Object[] path = event.getPath();
      // The last path element is the parent of the inserted nodes. It must be a
      // DefaultMutableTreeNode or the cast throws.
      Object userObject = ((DefaultMutableTreeNode)path[path.length - 1]).getUserObject();
      if(userObject instanceof Context2) {
         this.insertRootChildren(children, childIndices);
         if(flag == 0) {
            return;
         }
      }

      if(userObject instanceof Bookmark) {
         this.insertKeyChildren((Bookmark)userObject, children, childIndices);
         if(flag == 0) {
            return;
         }
      }

      if(userObject instanceof ModuleNode) {
         this.insertItemChildren((ModuleNode)userObject, children, childIndices);
         if(flag == 0) {
            return;
         }
      }

      // Reached for parent types other than the three handled above; only the class name is
      // logged.
      DebugLog.logPair(messages[2], (Object)userObject.getClass().getName());
   }

   /**
    * Only Bookmark children become groups, placed at the index the event reports. For example, a
    * Bookmark node inserted at index 2 leads to owner.insertGroup(2, bookmark).
    */
   private void insertRootChildren(Object[] children, int[] indices) {
      int flag = TreeItem.getFlagOffset();
      int index = 0;

      while(index < children.length) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)children[index];
         Object userObject = node.getUserObject();
         if(userObject instanceof Bookmark) {
            this.insertKeyAt((Bookmark)userObject, indices[index]);
            if(flag == 0) {
               DebugLog.logPair(messages[0], (Object)userObject.getClass().getName());
            }
         } else {
            DebugLog.logPair(messages[0], (Object)userObject.getClass().getName());
         }

         ++index;
         if(flag == 0) {
            break;
         }
      }
   }

   /**
    * Inserts each ModuleNode child as a page of the given bookmark at its reported index; other
    * child types are only logged.
    */
   private void insertKeyChildren(Bookmark key, Object[] children, int[] indices) {
      int flag = TreeItem.getFlag();
      int index = 0;

      while(index < children.length) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)children[index];
         Object userObject = node.getUserObject();
         if(userObject instanceof ModuleNode) {
            this.insertItemAt(key, (ModuleNode)userObject, indices[index]);
            if(flag != 0) {
               DebugLog.logPair(messages[1], (Object)userObject.getClass().getName());
            }
         } else {
            DebugLog.logPair(messages[1], (Object)userObject.getClass().getName());
         }

         ++index;
         if(flag != 0) {
            break;
         }
      }
   }

   /**
    * Handles insertion below a ModuleNode: each ModuleNode child is inserted as a child of item at
    * its reported index.
    */
   private void insertItemChildren(ModuleNode item, Object[] children, int[] indices) {
      int flag = TreeItem.getFlag();
      int index = 0;

      while(index < children.length) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)children[index];
         Object userObject = node.getUserObject();
         if(userObject instanceof ModuleNode) {
            this.insertItemUnder(item, (ModuleNode)userObject, indices[index]);
            if(flag != 0) {
               DebugLog.logPair(messages[3], (Object)userObject.getClass().getName());
            }
         } else {
            DebugLog.logPair(messages[3], (Object)userObject.getClass().getName());
         }

         ++index;
         if(flag != 0) {
            break;
         }
      }
   }

   private void insertKeyAt(Bookmark key, int index) {
      // The owner receives the index first and the group second, matching its insertGroup
      // parameter order.
      this.owner.insertGroup(index, key);
   }

   private void insertItemAt(Bookmark key, ModuleNode item, int index) {
      // Places the page at the same index the Swing tree used, keeping both orders in step.
      key.addPageAt(index, item);
   }

   private void insertItemUnder(ModuleNode parent, ModuleNode child, int index) {
      parent.insertChild(index, child);
   }

   /**
    * Removal uses only the removed nodes themselves, not the child indices, because each user
    * object identifies what to remove.
    */
   @Override
   public void treeNodesRemoved(TreeModelEvent event) {
      Object[] children = event.getChildren();
      int length = children.length;
      int flag = TreeItem.getFlag();
      int index = 0;

      while(index < length) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)children[index];
         Object userObject = node.getUserObject();
         handled: {
            if(userObject instanceof Context2) {
               // Removing the top-level Context2 node changes no data and only writes an info log
               // entry.
               this.removeRoot(this.owner);
               if(flag == 0) {
                  break handled;
               }
            }

            if(userObject instanceof Bookmark) {
               this.removeKey((Bookmark)userObject);
               if(flag == 0) {
                  break handled;
               }
            }

            if(userObject instanceof ModuleNode) {
               this.removeItem((ModuleNode)userObject);
               if(flag != 0) {
                  DebugLog.logPair(messages[4], (Object)userObject.getClass().getName());
               }
            } else {
               DebugLog.logPair(messages[4], (Object)userObject.getClass().getName());
            }
         }

         ++index;
         if(flag != 0) {
            break;
         }
      }
   }

   private void removeRoot(Context2 tree) {
      DebugLog.info(messages[5]);
   }

   private void removeKey(Bookmark key) {
      // The owner drops the whole group, together with its pages, as a single call.
      this.owner.removeGroup(key);
   }

   private void removeItem(ModuleNode item) {
      // The ModuleNode detaches itself; no parent is passed in.
      item.detach();
   }

   @Override
   public void treeStructureChanged(TreeModelEvent event) {
   }

   static {
      // Six slots are pre-filled with Arrays.fill so any message index not written below reads as
      // a String, not null.
      String[] decoded = new String[6];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      char chunkLength = '!';
      int offset = -1;

      outer:
      while (packedLength > 0) {
         int key = 44;
         ++offset;
         String chunk = packed.substring(offset, offset + chunkLength);
         int pass = -1;

         while(true) {
            int currentPass = pass;
            int passCopy = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int end = charCount;
            char[] buffer = chars;
            int mask = key;
            int state;
            if(charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }

            while(true) {
               if(state != 0) {
                  int limit = end;
                  char[] bufferCopy = buffer;
                  int maskCopy = mask;
                  end = limit;
                  if(limit <= index) {
                     String value = (new String(buffer)).intern();
                     int endCopy = end;
                     switch(currentPass) {
                     case 0:
                        decoded[count++] = value;
                        if((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           break;
                        }

                        break outer;
                     default:
                        decoded[count++] = value;
                        if((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                        }

                        packed = "";
                        packedLength = ""
                              .length();
                        chunkLength = '\'';
                        offset = -1;
                        break;
                     }

                     key = 18;
                     ++offset;
                     chunk = packed.substring(offset, offset + chunkLength);
                     pass = 0;
                     break;
                  }

                  state = 0;
                  continue;
               }

               int currentMask = mask;
               char[] source = buffer;
               int position = index;

               while(true) {
                  char[] target = source;
                  int targetPosition = position;
                  int appliedMask = currentMask;
                  char current = source[position];
                  int salt;
                  switch(index % 7) {
                  case 0:
                     salt = 108;
                     break;
                  case 1:
                     salt = 34;
                     break;
                  case 2:
                     salt = 25;
                     break;
                  case 3:
                     salt = 120;
                     break;
                  case 4:
                     salt = 13;
                     break;
                  case 5:
                     salt = 80;
                     break;
                  default:
                     salt = 17;
                  }

                  target[targetPosition] = (char)(current ^ (appliedMask ^ salt));
                  ++index;
                  if(mask != 0) {
                     state = 1;
                     break;
                  }

                  currentMask = mask;
                  source = buffer;
                  position = mask;
               }
            }
         }
      }
      messages = decoded;
   }
}
