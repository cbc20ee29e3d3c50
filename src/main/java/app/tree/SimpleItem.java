/*
 * Childless tree item holding a label, a parent and a FlagSnapshot value; its label doubles as
 * toString, and getPath falls back to TreeItem's null.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

public class SimpleItem extends TreeItem {
   private String label;
   private TreeItem parent;
   private FlagSnapshot value;

   @Override
   String getLabel() {
      return this.label;
   }

   @Override
   public String toString() {
      return this.label;
   }

   @Override
   public Object getValue() {
      return this.value;
   }

   @Override
   public List getChildren() {
      return Collections.EMPTY_LIST;
   }

   @Override
   public TreeItem getParent() {
      return this.parent;
   }

   @Override
   public Object[] getPath() {
      return super.getPath();
   }
}
