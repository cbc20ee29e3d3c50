/*
 * Tests whether a path stack ends with the given segments, comparing backwards from its top;
 * segments a,b match stack x,a,b but not a,b,x.
 */
package app.tree;

import java.util.Stack;

public class PathMatcher {
   private final String[] segments;

   public PathMatcher(String... segments) {
      this.segments = segments;
   }

   public boolean matches(Stack<String> stack) {
      // A stack shorter than the segments cannot end with them.
      if (stack.size() < this.segments.length) {
         return false;
      } else {
         for(int offset = 0; offset < this.segments.length; ++offset) {
            if (!stack.get(stack.size() - offset - 1).equals(this.segments[this.segments.length - offset - 1])) {
               return false;
            }
         }

         return true;
      }
   }
}
