/*
 * Lays out and draws the nodes of a CycleRemover graph in layers, and colours them by their
 * relation to a selected node. setGraph rebuilds everything: one NodeView per Node3, child links
 * from successors, layer assignment by group and depth, then positioning. refresh does nothing
 * until setActive(true), and then redraws nodes, edges and spans. nodeViews, layers and selected
 * are shared by these steps, and a selection change only recolours through refreshColors. Where
 * Checks.getMarkers() returns non-null, the loops that test it stop early.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GraphPanel extends Checks {

	/**
	 * Smallest left and top over all views, less a 20-unit margin; recomputed before each redraw.
	 */
	private int minX = 0;
	private int minY = 0;
	private final Workspace model;
	private Node3 selected;
	private final Map<Node3, NodeView> nodeViews = new HashMap<Node3, NodeView>();
	private final Map<Node3, Color> nodeColors = new HashMap<Node3, Color>();
	private boolean dirty;
	/**
	 * The index is the layer level; each list holds that layer's views in column order.
	 */
	private java.util.List<NodeView>[] layers;
	private CycleRemover graph;
	private boolean enabled;

	GraphPanel(Workspace model) {
		super(100, 100);
		this.model = model;
		MouseHandler2 handler = new MouseHandler2(this, null);
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	/**
	 * Builds the layout even when the panel is inactive, so a later setActive(true) only has to
	 * draw.
	 */
	public void setGraph(CycleRemover graph) {
		this.graph = graph;
		buildNodes();
		refresh();
	}

	public void refresh() {
		if (!enabled) {
			return;
		}
		clearView();
		updateViews();
		refreshView();
		setVisible(isVisible());
	}

	private void buildNodes() {
		nodeViews.clear();
		nodeColors.clear();

		String[] character = Checks.getMarkers();

		Iterator<Node3> iterator = graph.getNodes().iterator();
		Node3 node;
		NodeView view;
		// Every view must exist before the next pass, because linking children looks up each
		// successor's view.
		while (true) {
			if (iterator.hasNext()) {
				node = iterator.next();
				nodeViews.put(node, new NodeView(node, this));
				if (character != null) {
					break;
				}
				continue;
			}
			iterator = graph.getNodes().iterator();
			break;
		}

		while (iterator.hasNext()) {
			node = iterator.next();
			view = nodeViews.get(node);
			if (character != null) {
				return;
			}
			for (Node3 successor : node.computeSuccessors(graph)) {
				view.addChild(nodeViews.get(successor));
			}
		}

		assignLayers(graph);
		layoutNodes();
	}

	/**
	 * With no views, both bounds stay at Integer.MAX_VALUE. With views at left 50 and 30, minX
	 * becomes 10.
	 */
	private void computeBounds() {
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;

		String[] character = Checks.getMarkers();
		Iterator<NodeView> iterator = nodeViews.values().iterator();

		while (iterator.hasNext()) {
			NodeView view = iterator.next();
			minX = Math.min(minX, view.getLeft() - 20);
			minY = Math.min(minY, view.getTop() - 20);
			if (character != null) {
				break;
			}
		}
	}

	private void updateViews() {
		String[] character = Checks.getMarkers();

		// Bounds come first so getMinX and getMinY are current while views draw. The order is
		// nodes, then edges, then spans, and any exception is logged and ends the remaining
		// drawing.
		try {
			computeBounds();

			Iterator<NodeView> iterator = nodeViews.values().iterator();
			while (true) {
				if (iterator.hasNext()) {
					NodeView view = iterator.next();
					try {
						view.draw();
					} catch (Exception e) {
						throw e;
					}
					if (character != null) {
						break;
					}
					continue;
				}
				iterator = nodeViews.values().iterator();
				break;
			}

			while (true) {
				if (iterator.hasNext()) {
					NodeView view = iterator.next();
					try {
						view.drawEdges();
					} catch (Exception e) {
						throw e;
					}
					if (character != null) {
						break;
					}
					continue;
				}
				iterator = nodeViews.values().iterator();
				break;
			}

			while (iterator.hasNext()) {
				NodeView view = iterator.next();
				try {
					view.drawSpan();
				} catch (Exception e) {
					throw e;
				}
				if (character != null) {
					break;
				}
			}
		} catch (Exception e) {
			DebugLog.debug(e);
		}
	}

	/**
	 * Returns the first view containing the point in HashMap order, so overlapping views have no
	 * set winner; returns null when none matches.
	 */
	private NodeView findNodeAt(int x, int y) {
		String[] character = Checks.getMarkers();
		Iterator<NodeView> iterator = nodeViews.values().iterator();

		while (iterator.hasNext()) {
			NodeView view = iterator.next();
			if (view.contains(x, y)) {
				return view;
			}
			if (character != null) {
				break;
			}
		}
		return null;
	}

	int getMinX() {
		return minX;
	}

	int getMinY() {
		return minY;
	}

	/**
	 * Works in three passes: find each group's depth, create that many layers per group in group
	 * order, then place each view by computeOffset and add virtual group views in the following
	 * layer.
	 */
	private void assignLayers(CycleRemover graph) {
		Context2 context = model.getPages();
		String[] character = Checks.getMarkers();
		int[] depthPerGroup = new int[context.getGroups().size()];
		java.util.List<ModuleNode> parents = new ArrayList<ModuleNode>();

		Iterator<NodeView> iterator = nodeViews.values().iterator();
		int groupIndex;
		while (true) {
			if (iterator.hasNext()) {
				NodeView view = iterator.next();
				// The same parents list goes to minOrderIndex and then maxDepth, so it is cleared
				// for each view.
				parents.clear();
				groupIndex = view.minOrderIndex(parents);
				if (character != null) {
					break;
				}
				// A group's depth is one more than the greatest maxDepth among its views, so
				// depthPerGroup {2, 3} gives five layers.
				depthPerGroup[groupIndex] = Math.max(depthPerGroup[groupIndex], view.maxDepth(parents) + 1);
				continue;
			}
			groupIndex = 0;
			break;
		}

		int totalLayers = groupIndex;
		int[] array = depthPerGroup;
		int length = array.length;
		int i = 0;
		while (true) {
			if (i < length) {
				totalLayers += array[i];
				i++;
				if (character != null) {
					break;
				}
				continue;
			}
			layers = new java.util.List[totalLayers];
			break;
		}

		int layer = 0;
		while (true) {
			if (layer < layers.length) {
				layers[layer] = new ArrayList<NodeView>();
				layer++;
				if (character != null) {
					break;
				}
				continue;
			}
			for (Node3 node : graph.getNodes()) {
				NodeView view = nodeViews.get(node);
				if (view == null) {
					continue;
				}
				parents.clear();
				int group = view.minOrderIndex(parents);
				int base = computeOffset(depthPerGroup, group, view.maxDepth(parents));
				view.setLevel(base);
				// The column is the view's position in its layer, in graph node order.
				view.setColumn(layers[base].size());
				layers[base].add(view);
			}
			layer = 0;
			break;
		}

		// A virtual view added to the following layer is itself visited when that layer is
		// reached. It is stored under a fresh Node3 key so it is drawn and hit-tested with the
		// others.
		while (layer < layers.length) {
			iterator = layers[layer].iterator();
			while (iterator.hasNext()) {
				NodeView view = iterator.next();
				VirtualNodeView group = view.groupDeepChildren();
				if (character != null) {
					return;
				}
				if (group != null) {
					java.util.List<NodeView> next = layers[layer + 1];
					group.setLevel(layer + 1);
					group.setColumn(next.size());
					next.add(group);
					nodeViews.put(new Node3(), group);
				}
			}
			layer++;
			if (character != null) {
				break;
			}
		}
	}

	private void layoutNodes() {
		positionNodes();
	}

	/**
	 * Plain views are placed first, layer by layer; virtual group views then go in columns to the
	 * right of the rightmost plain view.
	 */
	private void positionNodes() {
		String[] character = Checks.getMarkers();

		if (layers == null || layers.length == 0) {
			return;
		}

		NodeView previous = null;
		NodeView rightmost = null;
		int rightEdge = 0;

		// place plain nodes layer by layer and find the rightmost one
		for (int i = 0; i < layers.length; i++) {
			java.util.List<NodeView> layer = layers[i];
			if (character != null) {
				break;
			}
			if (layer == null || layer.isEmpty()) {
				continue;
			}
			int size = layer.size();
			NodeView last = null;
			for (NodeView view : layer) {
				// placement stops at the first node that is not a plain node
				if (view.getClass() != NodeView.class) {
					break;
				}
				view.place(last, previous, i, size);
				last = view;
			}
			if (last != null) {
				if (rightmost == null || last.getRight() > rightmost.getRight()) {
					rightmost = last;
				}
				// The next layer is placed relative to the first view of the last layer that
				// placed anything.
				previous = layer.get(0);
			}
		}

		// With no plain view placed there is no right edge, so group views are left unplaced.
		if (rightmost == null) {
			return;
		}
		rightEdge = rightmost.getRight();

		// place group nodes
		Map<Object, Integer> groupPositions = new HashMap<Object, Integer>();
		for (int i = 0; i < layers.length; i++) {
			java.util.List<NodeView> layer = layers[i];
			if (layer == null || layer.isEmpty()) {
				continue;
			}
			NodeView prev = null;
			for (NodeView view : layer) {
				if (view instanceof VirtualNodeView) {
					VirtualNodeView group = (VirtualNodeView) view;
					Integer pos = groupPositions.get(group.getItem());
					// Each distinct group item gets its own column 10 units further right. With
					// rightEdge 200, the first item sits at 210, the second at 220, and a repeat
					// of the first at 210 again.
					if (pos == null) {
						rightEdge += 10;
						pos = rightEdge;
						groupPositions.put(group.getItem(), pos);
					}
					group.placeAt(pos.intValue(), prev);
				}
				prev = view;
			}
		}
	}

	/**
	 * Layers run group by group, and within a group deeper views get lower indexes. With
	 * depthPerGroup {2, 3}, a group-1 view of depth 0 gets 2 + 3 - 1 - 0 = 4, and one of depth 2
	 * gets 2.
	 */
	private int computeOffset(int[] depthPerGroup, int group, int depth) {
		String[] character = Checks.getMarkers();
		int result = 0;
		for (int i = 0; i < group; i++) {
			result += depthPerGroup[i];
			if (character != null) {
				return result;
			}
		}
		result += depthPerGroup[group] - 1 - depth;
		return result;
	}

	/**
	 * Recolours each box from colorFor and stores the colour for getColor. It then redraws edges,
	 * spans and the view without rebuilding the layout.
	 */
	private void refreshColors() {
		String[] character = Checks.getMarkers();
		nodeColors.clear();

		Iterator<?> it = boxes.values().iterator();
		while (true) {
			if (it.hasNext()) {
				LabeledBox edge = (LabeledBox) it.next();
				Node3 node = (Node3) edge.data;
				Color color = colorFor(node);
				nodeColors.put(node, color);
				edge.setFillColor(color);
				if (character != null) {
					break;
				}
				continue;
			}
			it = nodeViews.values().iterator();
			break;
		}

		while (true) {
			if (it.hasNext()) {
				NodeView view = (NodeView) it.next();
				view.drawEdges();
				if (character != null) {
					break;
				}
				continue;
			}
			it = nodeViews.values().iterator();
			break;
		}

		while (it.hasNext()) {
			NodeView view = (NodeView) it.next();
			view.drawSpan();
			if (character != null) {
				return;
			}
		}

		refreshView();
	}

	/**
	 * Checks run from the closest relation outward, so a direct neighbour of the selected node
	 * takes the direct-link colour even though it is also reachable.
	 */
	Color colorFor(Node3 node) {
		if (selected == null) {
			return ChartColors.neutralColor;
		}
		if (node == selected) {
			return ChartColors.greenColor;
		}
		if (node.computeSuccessors(graph).contains(selected)) {
			return ChartColors.blueColor;
		}
		if (selected.computeSuccessors(graph).contains(node)) {
			return ChartColors.failColor;
		}
		if (node.computeReachable(graph).contains(selected)) {
			return ChartColors.lightBlue;
		}
		if (selected.computeReachable(graph).contains(node)) {
			return ChartColors.warnColor;
		}
		return ChartColors.neutralColor;
	}

	public Color getColor(Node3 node) {
		return nodeColors.get(node);
	}

	public boolean isDirty() {
		return dirty;
	}

	/** Shows each node taller, or back at its plain height, and lays the graph out anew. */
	void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (graph != null) {
			setGraph(graph);
		}
	}

	/** Draws the graph at the zoom, as a share (1.0 draws it at its size). */
	void setScale(double value) {
		zoom = value;
		refresh();
	}

	/**
	 * Candidates with no graph node are ignored, and the previous selection stays.
	 */
	public void select(Object candidate) {
		Node3 node = graph.nodeFor(candidate);
		if (node == null) {
			return;
		}
		selected = node;
		refreshColors();
	}

	/**
	 * Deactivating only stops later refreshes; what is already drawn stays.
	 */
	public void setActive(boolean active) {
		enabled = active;
		if (active) {
			refresh();
		}
	}

	static NodeView nodeAt(GraphPanel panel, int x, int y) {
		return panel.findNodeAt(x, y);
	}

	/**
	 * Sets the selection without recolouring; refreshAll applies the colours.
	 */
	static Node3 setSelected(GraphPanel panel, Node3 node) {
		panel.selected = node;
		return node;
	}

	static void refreshAll(GraphPanel panel) {
		panel.refreshColors();
	}
}
