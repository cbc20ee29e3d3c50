/*
 * Shows the workspace's modules as a layered link graph. Views come either from every workspace
 * page or from a chosen item list: visible leaf modules each get a view, containers give way to
 * their descendants, link neighbours are added, views are sorted into layers, and positions are
 * computed. redraw then draws nodes, links and anchor lines, but only while active, which starts
 * false. The node set through select decides the colors that recolor applies.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LayeredGraphPanel extends Checks {
  private final Workspace graph;

  /**
   * Holds one layout view per shown module, plus junction views stored under freshly created
   * module keys.
   */
  private final Map<ModuleNode, LayoutNode2> views = new HashMap<>();

  private Map<ModuleNode, Color> colors = new HashMap<>();

  private ModuleNode selected;

  private int offsetX = 0;

  private int offsetY = 0;

  /**
   * Lower indices hold link sources; the targets of a node's outgoing links sit in higher layers.
   */
  private List<List<LayoutNode2>> layers = new ArrayList<>();

  private boolean locked;

  private boolean active;

  /**
   * Built once when the class loads by combining each character with a key that repeats every
   * seven positions; it prefixes the log line for unsupported items.
   */
  private static final String ERROR_MESSAGE;

  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 38;
          break;
        case 3:
          key = 45;
          break;
        case 4:
          key = 1;
          break;
        case 5:
          key = 116;
          break;
        default:
          key = 26;
          break;
      }
      chars[i] = (char) (chars[i] ^ (21 ^ key));
    }
    ERROR_MESSAGE = new String(chars).intern();
  }

  LayeredGraphPanel(Workspace graph) {
    super(100, 100);
    this.graph = graph;
    MouseHandler3 handler = new MouseHandler3(this);
    addMouseListener(handler);
    addMouseMotionListener(handler);
  }

  /**
   * Positions are recomputed from the existing layers before redrawing; views and layers are not
   * rebuilt.
   */
  void setZoom(double value) {
    zoom = value;
    positionNodes();
    redraw();
  }

  public void rebuild() {
    buildFromGraph();
    redraw();
  }

  public void setItems(List<Object> items) {
    buildFromItems(items);
    redraw();
  }

  /**
   * Does nothing until setActive(true) is called, because the active field starts false.
   */
  public void redraw() {
    if (!active)
      return;
    clearView();
    layoutNodes();
    refreshView();
    setVisible(isVisible());
  }

  /**
   * Order matters: links need the views made by addNode, layering needs the links, and positioning
   * needs the layers.
   */
  private void buildFromGraph() {
    views.clear();
    colors.clear();
    Set<ModuleNode> nodes = new HashSet<>();
    for (ModuleNode mi : graph.getPages().getAllItems())
      addNode(mi, nodes);
    linkNodes(nodes);
    assignLayers();
    positionNodes();
  }

  /**
   * Bookmark pages get no color entry here, while modules and weight destinations start green; any
   * other item type is logged and skipped.
   */
  private void buildFromItems(Collection<Object> items) {
    views.clear();
    colors.clear();
    Set<ModuleNode> nodes = new HashSet<>();
    for (Object o : items) {
      if (o instanceof Bookmark)
        addGroupNodes((Bookmark) o, nodes);
      else if (o instanceof ModuleNode) {
        ModuleNode mi = (ModuleNode) o;
        colors.put(mi, ChartColors.greenColor);
        addNode(mi, nodes);
      }
      else if (o instanceof VariantWeights) {
        VariantWeights c = (VariantWeights) o;
        colors.put(c.getDestination(), ChartColors.greenColor);
        addNode(c.getDestination(), nodes);
      }
      else
        LogConsole.refreshMenuAndLog(LogLevel.ERROR, ERROR_MESSAGE + o.getClass());
    }
    linkNodes(nodes);
    assignLayers();
    positionNodes();
  }

  private void addGroupNodes(Bookmark group, Set<ModuleNode> nodes) {
    for (ModuleNode mi : group.getPages()) {
      addNode(mi, nodes);
    }
  }

  /**
   * A hidden module drops its whole subtree; a container is replaced by its leaf descendants, so
   * only leaves enter the set.
   */
  private void addNode(ModuleNode mi, Set<ModuleNode> nodes) {
    if (mi.isHidden())
      return;
    if (mi.hasChildrenList()) {
      for (ModuleNode child : mi.getChildren())
        addNode(child, nodes);
      return;
    }
    nodes.add(mi);
    views.put(mi, new LayoutNode2(mi, this));
  }

  /**
   * The filter widens the chosen nodes by their direct dependents and dependencies, so a filtered
   * source without a view gets one, and its visible targets get views even outside the filter.
   */
  private void linkNodes(Set<ModuleNode> nodes) {
    Set<ModuleNode> filter = new HashSet<>();
    for (ModuleNode mi : nodes) {
      filter.add(mi);
      filter.addAll(mi.getDependents());
      filter.addAll(mi.getDependencies());
    }
    for (ModuleNode source : graph.getPages().getAllItems()) {
      if (source.isHidden())
        continue;
      for (ModuleNode target : source.getOutgoingLinks().keySet()) {
        if (!filter.contains(source))
          continue;
        LayoutNode2 sourceView = views.get(source);
        if (sourceView == null) {
          sourceView = new LayoutNode2(source, this);
          views.put(source, sourceView);
        }
        if (target.isHidden())
          continue;
        LayoutNode2 targetView = views.get(target);
        if (targetView == null) {
          targetView = new LayoutNode2(target, this);
          views.put(target, targetView);
        }
        sourceView.addChild(targetView);
      }
    }
  }

  /**
   * Offsets are the smallest left and top minus a 20 pixel margin; views at left 50 and 130 give
   * offsetX 30. With no views both stay Integer.MAX_VALUE.
   */
  private void computeOffsets() {
    offsetX = Integer.MAX_VALUE;
    offsetY = Integer.MAX_VALUE;
    for (LayoutNode2 view : views.values()) {
      offsetX = Math.min(offsetX, view.getLeft() - 20);
      offsetY = Math.min(offsetY, view.getTop() - 20);
    }
  }

  /**
   * All nodes are drawn before any link, and links before anchor lines; an exception ends the pass
   * and is logged rather than propagated.
   */
  private void layoutNodes() {
    try {
      computeOffsets();
      for (LayoutNode2 view : views.values())
        view.draw();
      for (LayoutNode2 view : views.values())
        view.drawLinks();
      for (LayoutNode2 view : views.values())
        view.drawAnchorLine();
    } catch (Exception e) {
      DebugLog.logThrowable(e);
    }
  }

  /**
   * Returns the first hit in hash map order, so overlapping views give an unspecified one.
   */
  private LayoutNode2 findViewAt(int x, int y) {
    for (LayoutNode2 view : views.values()) {
      if (view.containsPoint(x, y))
        return view;
    }
    return null;
  }

  int getOffsetX() {
    return offsetX;
  }

  int getOffsetY() {
    return offsetY;
  }

  /**
   * Seeds a single empty layer, then places every workspace module; modules without a view are
   * ignored by placeNode.
   */
  private void assignLayers() {
    layers.clear();
    layers.add(new ArrayList<LayoutNode2>());
    for (ModuleNode mi : graph.getPages().getAllItems())
      placeNode(mi, new ChainLink());
    // A moved node ends the pass; layering restarts until nothing moves.
    boolean changed = true;
    while (changed) {
      changed = false;
      // Each view is pulled up to one layer below its deepest incoming source; a view in layer 3
      // whose only source is in layer 0 moves to layer 1, and a view without sourced links moves
      // to layer 0.
      for (int layer = 0; layer < layers.size() && !changed; layer++) {
        List<LayoutNode2> layerViews = layers.get(layer);
        for (LayoutNode2 view : layerViews) {
          ModuleNode source = view.getItem();
          int maxUpperLayer = 0;
          for (ModuleNode target : source.getIncomingLinks().keySet()) {
            LayoutNode2 targetView = views.get(target);
            if (targetView != null)
              maxUpperLayer = Math.max(maxUpperLayer, layerOf(targetView) + 1);
          }
          if (maxUpperLayer < layer) {
            layerViews.remove(view);
            layers.get(maxUpperLayer).add(view);
            changed = true;
            // Breaking out is needed because the list was just modified during iteration; the
            // outer flag restarts the scan from layer 0.
            break;
          }
        }
      }
    }
    // Depth is the layer index and branch level the position inside that layer.
    for (int layer = 0; layer < layers.size(); layer++) {
      List<LayoutNode2> layerViews = layers.get(layer);
      for (int i = 0; i < layerViews.size(); i++) {
        LayoutNode2 view = layerViews.get(i);
        view.setDepth(layer);
        view.setBranchLevel(i);
      }
    }
    for (int layer = 0; layer < layers.size(); layer++) {
      List<LayoutNode2> layerViews = layers.get(layer);
      for (LayoutNode2 view : layerViews) {
        // A junction returned by groupChildren joins the end of the next layer and is registered
        // in views so later passes draw and position it.
        JunctionNode junctionNode = view.groupChildren();
        if (junctionNode != null) {
          List<LayoutNode2> nextLayer = layers.get(layer + 1);
          junctionNode.setDepth(layer + 1);
          junctionNode.setBranchLevel(nextLayer.size());
          nextLayer.add(junctionNode);

          views.put(ModuleNode.create(graph), junctionNode);
        }
      }
    }
  }

  /**
   * Linear scan over all layers; -1 means the view is not placed yet.
   */
  private int layerOf(LayoutNode2 view) {
    for (int layer = 0; layer < layers.size(); layer++) {
      if (layers.get(layer).contains(view))
        return layer;
    }
    return -1;
  }

  /**
   * Targets are placed first so the node can sit one layer above the highest of them; the chain
   * skips targets already on the current path, which stops cycles. With A linking to B: B lands in
   * layer 0, then A's bound is 0 - 1 = -1, so a new layer is inserted before it, giving [[A],[B]].
   */
  private void placeNode(ModuleNode mi, ChainLink chain) {
    LayoutNode2 mv = views.get(mi);
    if (mv == null)
      return;
    List<LayoutNode2> upper = new ArrayList<>();
    for (Map.Entry<ModuleNode, ?> entry : mi.getOutgoingLinks().entrySet()) {
      ModuleNode target = entry.getKey();
      if (chain.contains(target))
        continue;
      LayoutNode2 view = views.get(target);
      if (view == null)
        continue;
      upper.add(view);
      if (layerOf(view) < 0)
        placeNode(target, new ChainLink(target, chain));
    }
    int l = layerOf(mv);
    if (l >= 0)
      return;
    int lower = layers.size() - 1;
    for (LayoutNode2 view : upper)
      lower = Math.min(lower, layerOf(view) - 1);
    if (lower < 0) {
      List<LayoutNode2> before = new ArrayList<>();
      before.add(mv);
      layers.add(0, before);
      return;
    }
    layers.get(lower).add(mv);
  }

  /**
   * Each node is laid out against its previous sibling p and the first node c of the last
   * non-empty layer above.
   */
  private void positionNodes() {
    LayoutNode2 c = null;
    for (int l = 0; l < layers.size(); l++) {
      List<LayoutNode2> layerViews = layers.get(l);
      int count = layerViews.size();
      LayoutNode2 p = null;
      for (LayoutNode2 node : layerViews) {
        node.layout(p, c, l, count);
        p = node;
      }
      if (count > 0)
        c = layerViews.get(0);
    }
  }

  /**
   * Every box is refilled from the current selection; links and anchor lines are redrawn, nodes
   * are not relaid.
   */
  private void updateColors() {
    colors.clear();
    for (LabeledBox box : this.boxes
      .values()) {
      ModuleNode mi = (ModuleNode) box.data;
      Color color = colorFor(mi);
      colors.put(mi, color);
      box.setFillColor(color);
    }
    for (LayoutNode2 view : views.values())
      view.drawLinks();
    for (LayoutNode2 view : views.values())
      view.drawAnchorLine();
    refreshView();
  }

  /**
   * The first matching rule wins: the selected node itself, a link to it, a link from it,
   * dependence on it, then its own dependencies; with nothing selected everything is neutral.
   */
  private Color colorFor(ModuleNode mi) {
    if (selected == null)
      return ChartColors.neutralColor;
    if (mi == selected)
      return ChartColors.greenColor;
    if (mi.getLink(selected) != null)
      return ChartColors.failColor;
    if (selected.getLink(mi) != null)
      return ChartColors.blueColor;
    if (mi.getDependencies().contains(selected))
      return ChartColors.warnColor;
    if (selected.getDependencies().contains(mi))
      return ChartColors.lightBlue;
    return ChartColors.neutralColor;
  }

  /**
   * Returns null for modules never colored, such as bookmark pages before recolor runs.
   */
  public Color getColor(ModuleNode mi) {
    return colors.get(mi);
  }

  public boolean isLocked() {
    return locked;
  }

  /** Shows the values of the modules under their names, or leaves them out, and builds the graph anew. */
  void setLocked(boolean locked) {
    this.locked = locked;
    rebuild();
  }

  public void setActive(boolean active) {
    this.active = active;
    if (active)
      redraw();
  }

  static LayoutNode2 viewAt(LayeredGraphPanel panel, int x, int y) {
    return panel.findViewAt(x, y);
  }

  /**
   * Only stores the node; colors change when recolor is called afterwards.
   */
  static ModuleNode select(LayeredGraphPanel panel, ModuleNode node) {
    panel.selected = node;
    return node;
  }

  static void recolor(LayeredGraphPanel panel) {
    panel.updateColors();
  }
}
