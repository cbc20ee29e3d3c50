/*
 * A layout node that stands for a single point rather than a box. Every edge and centre getter
 * returns the same coordinate, so lines that meet it converge on one spot, and it never reports a
 * hit for mouse checks. It is placed 10 pixels right of its parent at the parent's middle height.
 * When drawn, it only updates the anchors of its children and paints no box of its own.
 */
package app.tree;

class JunctionNode extends LayoutNode2 {

   private int junctionX;
   private int junctionY;

   JunctionNode(ModuleNode grandparent, LayeredGraphPanel canvas) {
      super(grandparent, canvas);
   }

   @Override
   void layout(LayoutNode2 parent, LayoutNode2 sibling, int startX,
               int startY) {
      String[] flags = Checks.current();

      if (parent == null) {
         junctionX = startX * 15;
         junctionY = startY * 6;
         // A root junction sits at (startX*15, startY*6), so its anchor position works out to 0;
         // for example, startY 3 gives junctionY 18 and position 18 - 18.
         getAnchor().setPosition(junctionY - startY * 6);

         if (flags == null) {
            return;
         }
      }

      junctionX = parent.getRight() + 10;
      junctionY = parent.getMiddleY();
      // The anchor sits 6 above the parent's anchor; a parent anchor at 100 gives 94.
      getAnchor().setPosition(parent.getAnchor().getPosition() - 6);
   }

   @Override
   int getCenterX() {
      return junctionX;
   }

   @Override
   int getCenterY() {
      return junctionY;
   }

   @Override
   int getTopCenterX() {
      return junctionX;
   }

   @Override
   int getTop() {
      return junctionY;
   }

   @Override
   int getBottomCenterX() {
      return junctionX;
   }

   @Override
   int getBottom() {
      return junctionY;
   }

   @Override
   int getRight() {
      return junctionX;
   }

   @Override
   int getMiddleY() {
      return junctionY;
   }

   @Override
   int getLeft() {
      return junctionX;
   }

   @Override
   void draw() {
      String[] flags = Checks.current();

      getAnchor().setCenter(getTopCenterX());

      for (LayoutNode2 child : getChildren()) {
         if (getCenterY() < child.getCenterY()) {
            child.getAnchor().extend(getBottomCenterX());
         }

         if (flags != null) {
            break;
         }
      }
   }

   @Override
   boolean containsPoint(int x, int y) {
      return false;
   }
}
