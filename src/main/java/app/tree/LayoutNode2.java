/*
 * A box in a layered graph layout, holding its model, size, position and children, and drawing
 * itself and its links on a LayeredGraphPanel. The constructor sizes the box from the label font.
 * On a locked canvas it adds a subtitle of quantities that makes the box taller and possibly
 * wider. layout places a root from grid numbers or below a sibling, and places a child to the
 * right of its parent. draw then paints the box and feeds each lower child's anchor, which
 * drawAnchorLine and drawLinks read afterwards. groupChildren moves children that lie more than
 * one layer deeper under a single JunctionNode.
 */
package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LayoutNode2 {

   private ModuleNode item;
   private List<LayoutNode2> children;
   private int width;
   private int height;
   private int x;
   private int y;
   /**
    * Layer number; groupChildren compares it with the depths of the children.
    */
   private int depth;
   /**
    * Created by the first groupChildren call that moves a child, and reused by later calls.
    */
   private JunctionNode junction;
   private LayeredGraphPanel canvas;
   /**
    * Bar placed 6 pixels above the box: its position is the bar's y, its horizontal bounds come
    * from the extend calls made by parents drawn above, and drawAnchorLine paints it.
    */
   private Extent anchor;
   private String label;
   private String subtitle;
   private int branchLevel;
   private int rowIndex;
   private int columnIndex;

   private static final Color defaultColor = Color.black;

   /**
    * Format and separator texts: entry 1 wraps the subtitle, entries 0 and 3 separate its values,
    * and entry 2 formats toString; the static block fills them.
    */
   private static final String[] strings;

   static {
      // Decodes the packed string table, stored in two parts
      String[] table = new String[4];
      Arrays.fill(table, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 2;
      int pos = -1;
      int key = 9;
      boolean lastPart = false;
      // Runs the chunked XOR scheme over two packed parts in turn, the second with its own first
      // chunk length and key, and both fill the one table in order.
      while (packedLength > 0) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 24;
                  break;
               case 1:
                  mask = 63;
                  break;
               case 2:
                  mask = 122;
                  break;
               case 3:
                  mask = 85;
                  break;
               case 4:
                  mask = 120;
                  break;
               case 5:
                  mask = 92;
                  break;
               default:
                  mask = 99;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         table[count++] = new String(chars).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }
         if (lastPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         chunkLength = 11;
         pos = -1;
         key = 42;
         lastPart = true;
      }
      strings = table;
   }

   LayoutNode2(ModuleNode item, LayeredGraphPanel canvas) {
      children = new ArrayList<LayoutNode2>();
      // 80 is the minimum box width, which the width check below enforces again.
      this.width = 80;
      this.rowIndex = -1;
      this.columnIndex = -1;
      this.anchor = new Extent();
      this.item = item;
      this.label = item.getName();
      this.canvas = canvas;

      Font font = Metrics.getFont();
      FontMetrics fm = canvas.getFontMetrics(font);
      // Height scales with the font size from 25 at size 12; a 16-point font gives 25*16/12 = 33
      // after integer division.
      this.height = 25 * font.getSize() / 12;

      // A locked canvas shows a subtitle line, so the box height grows to 40 at size 12.
      if (canvas.isLocked()) {
         subtitle = buildSubtitle();
         this.height = 40 * font.getSize() / 12;
      }

      // Width is the label width plus 20 of padding, never below 80; a 100-pixel label gives 120,
      // and a longer subtitle can widen the box further.
      this.width = Math.max(80, 20 + fm.stringWidth(label));

      if (subtitle != null) {
         int w = fm.stringWidth(subtitle);
         this.width = Math.max(width, 20 + w);
      }
   }

   /**
    * Joins quantity strings into the format of entry 1. On a pro display it uses the enabled stat
    * adjustments measured at this item's position, separated by entry 3. Otherwise it uses the
    * project's visible issues, separated by entry 0. A separator only goes between values, never
    * before the first.
    */
   private String buildSubtitle() {
      Workspace project = item.project;
      String[] flags = Checks.current();
      StringBuilder info = new StringBuilder();

      if (Display.isPro()) {
         for (Adjustment adj : project.getStats().getItems()) {
            if (flags != null) {
               return String.format(strings[1], info.toString());
            }
            if (adj.isEnabled()) {
               Quantity value = item.getQuantityAtPosition(adj);
               if (info.length() > 0) {
                  info.append(strings[3]);
               }
               info.append(value.toString());
            }
            if (flags != null) {
               break;
            }
         }

         if (flags == null) {
            return String.format(strings[1], info.toString());
         }
      }

      for (CatalogKey filter : project.getVisibleIssues()) {
         Quantity value = item.getQuantity(filter);
         if (info.length() > 0) {
            info.append(strings[0]);
         }
         info.append(value.toString());
         if (flags != null) {
            break;
         }
      }

      return String.format(strings[1], info.toString());
   }

   ModuleNode getItem() {
      return item;
   }

   void addChild(LayoutNode2 child) {
      children.add(child);
   }

   void layout(LayoutNode2 parent, LayoutNode2 sibling, int startX,
                       int startY) {
      String[] flags = Checks.current();

      // With no current flags, a root without a sibling goes to (startX*15, startY*6), so startX 2
      // and startY 1 give (30, 6). A root with a sibling goes below it, using this box's own
      // height; sibling y 6, height 25 and startY 1 give 6+25+15+6 = 52. A child goes 10 right of
      // its parent, level with the parent's top.
      if (parent == null) {
         x = startX * 15;

         if (sibling == null) {
            y = startY * 6;

            if (flags != null) {
               y = sibling.y + height + 15 + startY * 6;
            }
         }
         else {
            y = sibling.y + height + 15 + startY * 6;
         }

         // The anchor sits 6 above the box's top, and a child's anchor sits 6 above its parent's
         // anchor.
         anchor.setPosition(y - 6);

         if (flags == null) {
            return;
         }
      }

      x = parent.getRight() + 10;
      y = parent.y;
      anchor.setPosition(parent.anchor.getPosition() - 6);
   }

   int getCenterX() {
      return x + width / 2;
   }

   int getCenterY() {
      return y + height / 2;
   }

   int getTopCenterX() {
      return x + width / 2;
   }

   int getTop() {
      return y;
   }

   int getBottomCenterX() {
      return x + width / 2;
   }

   int getBottom() {
      return y + height;
   }

   int getRight() {
      return x + width;
   }

   int getMiddleY() {
      return y + height / 2;
   }

   int getLeft() {
      return x;
   }

   int getDepth() {
      return depth;
   }

   boolean containsPoint(int xPos, int yPos) {
      // Converts the box to screen space by subtracting the canvas offset and then scaling by the
      // zoom, and tests strictly inside, so points on an edge miss. For example, x 100, width 80,
      // offset 20 and zoom 2 give a span from 160 to 320.
      double zoom = canvas.getZoom();

      double left = zoom * (x - canvas.getOffsetX());
      double right = zoom * (x + width - canvas.getOffsetX());
      double top = zoom * (y - canvas.getOffsetY());
      double bottom = zoom * (y + height - canvas.getOffsetY());

      return (left < xPos) && (xPos < right) &&
             (top < yPos) && (yPos < bottom);
   }

   void draw() {
      String[] flags = Checks.current();
      // drawNode is given the box centre in scrolled coordinates, not its corner.
      int drawX = x - canvas.getOffsetX();
      int drawY = y - canvas.getOffsetY();

      canvas.drawNode(drawX + width / 2, drawY + height / 2,
                      width, height, label,
                      defaultColor,
                      canvas.getColor(item), item);

      // Sets this box's own anchor centre, then passes this box's bottom centre to the anchor of
      // each child lying lower, which drawAnchorLine later uses as the bar's bounds.
      anchor.setCenter(getTopCenterX());

      for (LayoutNode2 child : children) {
         if (getCenterY() < child.getCenterY()) {
            child.anchor.extend(getBottomCenterX());
         }

         if (flags != null) {
            break;
         }
      }
   }

   void drawLinks() {
      String[] flags = Checks.current();
      Color lineColor = Color.BLACK;
      // Links turn red when the canvas gives this item any colour other than the neutral one.
      if (canvas.getColor(item) != ChartColors.neutralColor) {
         lineColor = Color.RED;
      }

      int startX = getBottomCenterX() - canvas.getOffsetX();
      int startY = getBottom()        - canvas.getOffsetY();

      for (LayoutNode2 child : children) {
         // A lower child gets a vertical line from this box's bottom centre down to 3 above the
         // child's anchor bar, then a short slant to the right or left, depending on whether the
         // anchor centre lies right of this box. A child level with or above this box gets an
         // elbow connector instead.
         if (getCenterY() < child.getCenterY()) {
            // Child is placed below this node

            Extent extent = child.anchor;
            int endY = extent.getPosition() - canvas.getOffsetY();

            canvas.drawLine(startX, startY, startX, endY - 3, lineColor);

            if (extent.getCenter() > getBottomCenterX()) {
               // Child placed to the right
               canvas.drawLine(startX, endY - 3, startX + 3, endY, lineColor);

               if (flags != null) {
                  canvas.drawLine(startX, endY - 3, startX - 3, endY, lineColor);
               }
            }
            else {
               // Child placed left or at the same X position
               canvas.drawLine(startX, endY - 3, startX - 3, endY, lineColor);
            }

            if (flags != null) {
               drawConnector(child);
            }
         }
         else {
            drawConnector(child);
         }

         if (flags != null) {
            break;
         }
      }
   }

   private void drawConnector(LayoutNode2 child) {
      String[] flags = Checks.current();
      int gap = 10;
      int fromX;
      int toX;
      int bendX;
      boolean pointingRight;

      // Picks a route with a 10-pixel margin. If the boxes are more than 2*gap apart, the line
      // goes straight across with the bend midway. Otherwise it goes around the right sides when
      // the child's centre lies further right, and around the left sides if not, bending 10 past
      // the outer edge. For example, this right edge 200 and child left edge 300 give 210 < 290,
      // so the bend is at 250, pointing right.
      route: {
         if (getRight() + gap < child.getLeft() - gap) {
            // Child located to the right
            fromX = getRight();
            toX = child.getLeft();
            bendX = (fromX + toX) / 2;
            pointingRight = true;

            if (flags == null) {
               break route;
            }
         }

         if (getLeft() - gap > child.getRight() + gap) {
            // Child located to the left
            fromX = getLeft();
            toX = child.getRight();
            bendX = (fromX + toX) / 2;
            pointingRight = false;

            if (flags == null) {
               break route;
            }
         }

         // Child located parallel: route around the right or the left sides
         if (getCenterX() < child.getCenterX()) {
            fromX = getRight();
            toX = child.getRight();
            bendX = Math.max(fromX, toX) + gap;
            pointingRight = false;

            if (flags == null) {
               break route;
            }
         }

         fromX = getLeft();
         toX = child.getLeft();
         bendX = Math.min(fromX, toX) - gap;
         pointingRight = true;
      }

      int offsetX = canvas.getOffsetX();
      int offsetY = canvas.getOffsetY();

      // Three segments: out at this box's middle height, vertical at bendX, then in at the child's
      // middle height.
      canvas.drawLine(fromX - offsetX, getCenterY() - offsetY,
                      bendX - offsetX, getCenterY() - offsetY, defaultColor);
      canvas.drawLine(bendX - offsetX, getCenterY() - offsetY,
                      bendX - offsetX, child.getCenterY() - offsetY, defaultColor);
      canvas.drawLine(bendX - offsetX, child.getCenterY() - offsetY,
                      toX - offsetX, child.getCenterY() - offsetY, defaultColor);

      // The arrowhead is two strokes that start 5 pixels back from toX, against the direction of
      // travel, and meet at the child's edge.
      int arrowX = pointingRight ? toX - 5 : toX + 5;
      canvas.drawLine(arrowX - offsetX, child.getCenterY() + 3 - offsetY,
                      toX - offsetX, child.getCenterY() - offsetY, defaultColor);
      canvas.drawLine(arrowX - offsetX, child.getCenterY() - 3 - offsetY,
                      toX - offsetX, child.getCenterY() - offsetY, defaultColor);
   }

   void drawAnchorLine() {
      Color lineColor = Color.BLACK;
      if (canvas.getColor(item) != ChartColors.neutralColor) {
         lineColor = Color.RED;
      }

      // Nothing is drawn until the anchor has been set. Otherwise the bar is drawn across the
      // anchor's bounds at its position, with a vertical stroke up to this box's top centre.
      if (!anchor.isSet()) {
         return;
      }

      int left = anchor.lowerBound() - canvas.getOffsetX();
      int right = anchor.upperBound() - canvas.getOffsetX();
      int centerX = getTopCenterX() - canvas.getOffsetX();
      int top = getTop() - canvas.getOffsetY();
      int bottom = anchor.getPosition() - canvas.getOffsetY();

      canvas.drawLine(left, bottom, right, bottom, lineColor);
      canvas.drawLine(centerX, bottom, centerX, top, lineColor);
   }

   @Override
   public String toString() {
      return String.format(strings[2], x, y, item.getName());
   }

   void setDepth(int depth) {
      this.depth = depth;
   }

   void setBranchLevel(int level) {
      branchLevel = level;
   }

   Extent getAnchor() {
      return anchor;
   }

   JunctionNode groupChildren() {
      // Iterates over a copy because children are removed from the live list inside the loop.
      List<LayoutNode2> snapshot = new ArrayList<LayoutNode2>(children.size());
      String[] flags = Checks.current();
      snapshot.addAll(children);

      for (LayoutNode2 child : snapshot) {
         if (flags != null) {
            return child.junction;
         }
         // A child more than one layer deeper moves under the single junction, which joins the
         // children the first time it is needed; at depth 2, children at depth 4 or deeper move
         // while a depth-3 child stays.
         if (child.getDepth() > depth + 1) {
            children.remove(child);
            if (junction == null) {
               junction = new JunctionNode(item, canvas);
               children.add(junction);
            }
            junction.addChild(child);
         }

         if (flags == null) {
            continue;
         }
      }

      // Returns null when no child has ever needed moving.
      return junction;
   }

   /**
    * Returns the live list itself, so a caller's changes alter this node's children.
    */
   List<LayoutNode2> getChildren() {
      return children;
   }
}
