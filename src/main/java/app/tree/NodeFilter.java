/*
 * Base filter whose accepts returns false unless a subclass overrides it.
 */
package app.tree;

public class NodeFilter {
   public boolean accepts(VariantWeights weights) {
      return false;
   }
}
