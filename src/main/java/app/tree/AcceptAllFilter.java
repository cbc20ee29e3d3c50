/*
 * A NodeFilter whose accepts method returns true for every weights value.
 */
package app.tree;

class AcceptAllFilter extends NodeFilter {
   private AcceptAllFilter() {
   }

   @Override
   public boolean accepts(VariantWeights weights) {
      return true;
   }

   AcceptAllFilter(ConstructorToken token) {
      this();
   }
}
