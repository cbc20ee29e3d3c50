/*
 * Base of the tree items, with null values and an empty child list as defaults; isLeaf and
 * childIterator both go through getChildren, so a subclass need only override that. It also holds
 * one static int flag shared by all items.
 */
package app.tree;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class TreeItem {
   protected Icon icon = null;

   TreeItem() {
   }

   String getLabel() {
      return null;
   }

   public Object getValue() {
      return null;
   }

   public List getChildren() {
      return Collections.EMPTY_LIST;
   }

   public Iterator childIterator() {
      return this.getChildren().iterator();
   }

   public boolean isLeaf() {
      return this.getChildren().size() == 0;
   }

   public TreeItem getParent() {
      return null;
   }

   public Object[] getPath() {
      return null;
   }

   public static void setFlag(int value) {
      flag = value;
   }

   public static int getFlag() {
      return flag;
   }

   /**
    * Gives 75 when the shared flag is 0 and 0 otherwise.
    */
   public static int getFlagOffset() {
      if(getFlag() == 0) {
         return 75;
      }

      return 0;
   }

   /** The second switch of the tree tables (non-zero in a normal run, as getFlagOffset). */
   public static int getAltFlag() {
      return getFlagOffset();
   }

   static {
      // The flag still holds its default 0 when this block runs, so the block leaves it unchanged;
      // only setFlag moves it.
      if(getFlag() != 0) {
         setFlag(117);
      }

   }

   private static int flag;
}
