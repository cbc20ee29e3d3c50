/*
 * Yes-or-no test on any object, the untyped counterpart of NodePredicate.
 */
package app.tree;

public interface ObjectPredicate {
   boolean accepts(Object object);
}
