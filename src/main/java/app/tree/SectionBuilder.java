/*
 * Collects the non-null NodeMatch results found for a bookmark's pages against the given path and
 * seen keys, and wraps them together with the bookmark. build is the only way to create an
 * instance. It returns null for a null or empty page list or when no page matches, so every
 * instance holds at least one section.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class SectionBuilder {
   private final Bookmark source;
   private final List<NodeMatch> sections;

   public static SectionBuilder build(boolean allow, Bookmark pos, List<ModuleNode> path, List<CatalogKey> seen) {
      boolean live = SignatureVisitor.isLive();
      List pages = pos.getPages();
      if (pages != null && pages.size() != 0) {
         List<NodeMatch> matches = new ArrayList<>();
         for (ModuleNode page : (List<ModuleNode>)pages) {
            NodeMatch match = NodeMatch.find(page, path, seen, allow);
            // When SignatureVisitor.isLive() is false, the build stops at the first page and
            // returns null.
            if (!live) {
               return null;
            }

            if (match != null) {
               matches.add(match);
            }

            if (!live) {
               break;
            }
         }

         if (matches.size() > 0) {
            return new SectionBuilder(pos, matches);
         }

         return null;
      }

      return null;
   }

   private SectionBuilder(Bookmark src, List<NodeMatch> secs) {
      this.source = src;
      this.sections = secs;
   }

   Bookmark getSource() {
      return this.source;
   }

   public List<NodeMatch> getSections() {
      return this.sections;
   }
}
