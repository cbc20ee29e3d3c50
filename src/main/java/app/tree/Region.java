/*
 * Holds a rectangle and a list of modules; the static helpers let code in the package set and read
 * the private bounds and the list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class Region {
   private final List<ModuleNode> items = new ArrayList();
   private int left;
   private int top;
   private int width;
   private int height;

   /**
    * Leaves all four bounds at 0 until applyBounds sets them.
    */
   public Region() {
   }

   private Region(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   private void setBounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public void addItem(ModuleNode n) {
      items.add(n);
   }

   // Lets other classes reach the private constructor.
   Region(int left, int top, int width, int height, RegionTag tag) {
      this(left, top, width, height);
   }

   static void applyBounds(Region region, int left, int top, int width, int height) {
      region.setBounds(left, top, width, height);
   }

   static int leftOf(Region region) {
      return region.left;
   }

   static int topOf(Region region) {
      return region.top;
   }

   static int widthOf(Region region) {
      return region.width;
   }

   static int heightOf(Region region) {
      return region.height;
   }

   /**
    * Returns the live list rather than a copy, so changes the caller makes show in the region.
    */
   static List itemsOf(Region region) {
      return region.items;
   }

}
