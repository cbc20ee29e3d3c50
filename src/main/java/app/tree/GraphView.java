/*
 * Shows a set of modules as draggable nodes on a FormulaPanel. layout has the layout engine
 * arrange the modules, wraps them in GraphNode views linked parent to child, and assignRows stacks
 * those views into rows. refresh then refreshes the canvas, finds the top-left extent, draws the
 * nodes and then their links, and reapplies visibility. The DragHandler built in the constructor
 * finds nodes through findView and calls refresh after a move. The per-module colors and the dirty
 * flag are kept for callers and are not read elsewhere in this class.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GraphView {
   private final FormulaPanel canvas;
   /**
    * A HashMap has no fixed order, so insertion order does not set the draw order or which of two
    * overlapping nodes viewAt returns.
    */
   private final Map<ModuleNode, GraphNode> nodeViews = new HashMap();
   private final Workspace graph;
   private final LayoutEngine layoutEngine;
   private int minX = 0;
   private int minY = 0;
   private boolean dirty;
   private Map<ModuleNode, Color> colors = new HashMap();
   private int[] rowHeights;

   /**
    * One DragHandler is registered for both mouse and motion events, so the press state it records
    * is shared with the drags and the release that follow.
    */
   public GraphView(Workspace workspace, String caption, Window frame) {
      graph = workspace;
      layoutEngine = workspace.getReport();
      canvas = new FormulaPanel(workspace, caption, 600, 500, frame, null);
      DragHandler handler = new DragHandler(this, null);
      canvas.addMouseListener(handler);
      canvas.addMouseMotionListener(handler);
      Flags.center((Component) canvas.getComponent());
   }

   /**
    * Arranges the modules with the layout engine and creates views keyed by module in nodeViews.
    * It then connects parent views to child views for outgoing links whose target is in the same
    * set, so links that leave the set get no edge between views. Last, assignRows stacks the
    * views.
    */
   public void layout(Set<ModuleNode> set) {
      layoutEngine.arrange(set);
      String[] labels = Checks.getLabels();
      Iterator iterator = set.iterator();

      ModuleNode n;
      while(true) {
         if (iterator.hasNext()) {
            n = (ModuleNode)iterator.next();
            this.nodeViews.put(n, new GraphNode(n, this, this.createView(n)));
            if (labels != null) {
               break;
            }

            continue;
         }

         iterator = set.iterator();
         break;
      }

      while(iterator.hasNext()) {
         n = (ModuleNode)iterator.next();
         GraphNode parentView = (GraphNode)this.nodeViews.get(n);
         if (labels != null) {
            return;
         }

         Iterator linkIterator = n.getOutgoingLinks().keySet().iterator();

         while(linkIterator.hasNext()) {
            ModuleNode child = (ModuleNode)linkIterator.next();
            if (set.contains(child)) {
               parentView.addChild((GraphNode)this.nodeViews.get(child));
            }

            if (labels != null) {
               break;
            }
         }

         if (labels != null) {
            break;
         }
      }

      this.assignRows();
   }

   private Placement createView(ModuleNode n) {
      return this.layoutEngine.placeNode(n);
   }

   /**
    * Leaves minX and minY at the smallest left and top edges minus a margin of 20; for example,
    * views at left 30 and 10 give minX -10. With no views the previous values stay, which is 0 at
    * first.
    */
   private void computeMinimums() {
      String[] labels = Checks.getLabels();
      boolean first = true;
      Iterator iterator = this.nodeViews.values().iterator();

      while(iterator.hasNext()) {
         GraphNode nv = (GraphNode)iterator.next();
         if (first) {
            this.minX = nv.getLeft() - 20;
            this.minY = nv.getTop() - 20;
            first = false;
            if (labels != null) {
               break;
            }
         }

         if (labels == null && !first) {
            this.minX = Math.min(this.minX, nv.getLeft() - 20);
            this.minY = Math.min(this.minY, nv.getTop() - 20);
         }

         if (labels != null) {
            break;
         }
      }

   }

   /**
    * Reapplying the current visibility calls canvas.prepare() again when the panel is showing.
    */
   public void refresh() {
      this.canvas.refresh();
      this.updateNodes();
      boolean visible = this.isVisible();
      this.setVisible(visible);
   }

   /**
    * The minimums are recomputed first so that getMinX and getMinY match the current node
    * positions during drawing; all nodes are drawn before any child links.
    */
   private void updateNodes() {
      String[] labels = Checks.getLabels();
      this.computeMinimums();
      Iterator iterator = this.nodeViews.values().iterator();

      GraphNode w;
      while(true) {
         if (iterator.hasNext()) {
            w = (GraphNode)iterator.next();
            w.draw();
            if (labels != null) {
               break;
            }

            continue;
         }

         iterator = this.nodeViews.values().iterator();
         break;
      }

      while(iterator.hasNext()) {
         w = (GraphNode)iterator.next();
         w.drawChildLinks();
         if (labels != null) {
            break;
         }
      }

   }

   /**
    * Returns the first view whose containsPoint accepts the point, or null when none does.
    */
   private GraphNode viewAt(int x, int y) {
      String[] labels = Checks.getLabels();
      Iterator iterator = this.nodeViews.values().iterator();

      GraphNode w;
      while(iterator.hasNext()) {
         w = (GraphNode)iterator.next();
         if (w.containsPoint(x, y)) {
            return w;
         }

         if (labels != null) {
            break;
         }
      }

      return null;
   }

   public boolean isVisible() {
      return this.canvas.getComponent().isVisible();
   }

   /**
    * prepare() runs before the component is shown and never when it is hidden.
    */
   public void setVisible(boolean b) {
      if (b) {
         this.canvas.prepare();
      }

      this.canvas.getComponent().setVisible(b);
   }

   FormulaPanel getCanvas() {
      return this.canvas;
   }

   int getMinX() {
      return this.minX;
   }

   int getMinY() {
      return this.minY;
   }

   /**
    * Runs only when the layout engine is not yet laid out. Rows are indexed by a view's order,
    * with one row per page group, and a row's height is the largest depth + 1 among its views. The
    * views are then placed in page item order, and hidden modules are passed over.
    */
   private void assignRows() {
      String[] labels = Checks.getLabels();
      if (!this.layoutEngine.isLaidOut()) {
         this.layoutEngine.begin();
         this.rowHeights = new int[this.graph.getPages().getGroups().size()];
         Iterator iterator = this.nodeViews.values().iterator();

         GraphNode w;
         while(iterator.hasNext()) {
            w = (GraphNode)iterator.next();
            int order = w.getOrder();
            if (labels != null) {
               break;
            }

            // getOrder() must be below the number of page groups, or this index is out of range.
            this.rowHeights[order] = Math.max(this.rowHeights[order], w.getDepth() + 1);
         }

         GraphNode[][] rows = new GraphNode[this.rowHeights.length][];

         int i;
         for(i = 0; i < rows.length; ++i) {
            rows[i] = new GraphNode[this.rowHeights[i]];
            if (labels != null) {
               break;
            }
         }

         iterator = this.graph.getPages().getAllItems().iterator();

         while(iterator.hasNext()) {
            ModuleNode n = (ModuleNode)iterator.next();
            if (!n.isHidden() || labels != null) {
               w = (GraphNode)this.nodeViews.get(n);
               if (w != null || labels != null) {
                  i = w.getOrder();
                  int j = w.getDepth();
                  int offset = this.rowOffset(i, j);
                  // rows[i][j] holds the last view placed at that order and depth (null at first),
                  // so views that share a slot are chained below one another in item order.
                  w.placeBelow(rows[i][j], offset);
                  rows[i][j] = w;
                  if (labels != null) {
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Adds the heights of the earlier rows and how far the depth sits from the row's last level.
    * For example, with heights {2, 3} and row 1, depth 0 gives 2 + 2 = 4 and depth 2 gives 2 + 0 =
    * 2.
    */
   private int rowOffset(int row, int depth) {
      int result = 0;
      String[] labels = Checks.getLabels();

      for(int k = 0; k < row; ++k) {
         result += this.rowHeights[k];
         if (labels != null) {
            return result;
         }
      }

      result += this.rowHeights[row] - (depth + 1);
      return result;
   }

   public void setColor(ModuleNode n, Color c) {
      this.colors.put(n, c);
   }

   public Color getColor(ModuleNode n) {
      return (Color)this.colors.get(n);
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   /**
    * Static access to viewAt, used by DragHandler for its hit tests.
    */
   static GraphNode findView(GraphView view, int x, int y) {
      return view.viewAt(x, y);
   }

   static FormulaPanel canvasOf(GraphView view) {
      return view.canvas;
   }

}
