/*
 * Wraps a value and an optional label in a new tree node; the node displays the label, or the
 * value's own text when the label is null.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class LabeledValue {
   private final Object value_;
   private final String label_;

   private LabeledValue(Object value, String label) {
      value_ = value;
      label_ = label;
   }

   public static DefaultMutableTreeNode create(Object value, String label) {
      return new DefaultMutableTreeNode(new LabeledValue(value,label));
   }

   public Object getValue() {
      return value_;
   }

   @Override
   public String toString() {
      if (label_ == null)
         return value_.toString();
      return label_;
   }
}
