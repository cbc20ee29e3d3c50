/*
 * Accepts a tree node only when the runtime class of its user object is exactly one of the classes
 * given at construction; subclasses do not match.
 */
package app.tree;

import java.util.Collections;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;

public class ClassNodeFilter implements NodePredicate {
   private final HashSet<Class> classes_ = new HashSet<Class>();

   public ClassNodeFilter(Class... classes) {
      Collections.addAll(classes_,classes);
   }

   @Override
   public boolean accepts(DefaultMutableTreeNode node) {
      try {
         final Object userObject = node.getUserObject();
         // A null node or user object throws here, and the catch turns that into false.
         return classes_.contains(userObject.getClass());
      }
      catch (Exception e) {
      }
      return false;
   }
}
