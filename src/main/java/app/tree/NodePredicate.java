/*
 * Yes-or-no test on a Swing tree node; ClassNodeFilter implements it by the class of the user
 * object.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public interface NodePredicate {
   boolean accepts(DefaultMutableTreeNode node);
}
