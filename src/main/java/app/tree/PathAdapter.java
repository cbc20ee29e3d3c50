/*
 * Holds a matcher and an adapter; the tree parser applies the first adapter whose matcher accepts
 * its current path.
 */
package app.tree;

public class PathAdapter {
   private final PathMatcher matcher;
   private final TypeAdapter adapter;

   public PathAdapter(PathMatcher matcher, TypeAdapter adapter) {
      this.matcher = matcher;
      this.adapter = adapter;
   }

   public PathMatcher getMatcher() {
      return this.matcher;
   }

   public TypeAdapter getAdapter() {
      return this.adapter;
   }
}
