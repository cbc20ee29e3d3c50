package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphViewPanel extends BaseGraphPanel {

    private final LayoutEngine layoutEngine;

    private final int layoutMode;
    private int offsetX = 0;
    private int offsetY = 0;
    private ModuleNode selectedNode;
    private final Map<ModuleNode, TypeBox> nodeViews = new HashMap<>();
    private final Workspace model;
    private final MainFrame settings;
    private int[] columnHeights;
    private Map<Object, Color> nodeColors = new HashMap<>();
    private static final String[] messages;

    // Decodes the message table; each segment is prefixed by its length
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u000b';
        int position = -1;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 69;
                        break;
                    case 4:
                        key = 24;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (53 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    public GraphViewPanel(Workspace model, MainFrame settings, int layoutMode) {
        this.settings = settings;
        this.model = model;
        this.layoutEngine = model.getReport();
        this.layoutMode = layoutMode;

        DiagramMouseHandler clickHandler = new DiagramMouseHandler(this);
        addMouseListener(clickHandler);
        addMouseMotionListener(clickHandler);
    }

    @Override
    public void rebuild() {
        if (!active) {
            return;
        }

        selectedNode = null;
        collectNodes();
        redraw();
    }

    @Override
    public void setItems(List<Object> items) {
        selectedNode = null;
        addSelection(items);
        redraw();
    }

    private void collectNodes() {

        nodeViews.clear();
        nodeColors.clear();

        Set<ModuleNode> visited = new HashSet<>();
        for (ModuleNode item : this.model.getPages().getAllItems()) {
            collectReachable(item, visited);
        }
        createViews(visited);
    }

    private void addSelection(Collection<Object> items) {

        nodeViews.clear();
        nodeColors.clear();

        Set<ModuleNode> visited = new HashSet<>();
        for (Object item : items) {
            if (item instanceof Bookmark) {

                Bookmark bookmark = (Bookmark) item;
                for (ModuleNode moduleNode : bookmark.getPages()) {
                    collectReachable(moduleNode, visited);
                }
            }
            else if (item instanceof ModuleNode) {
                ModuleNode moduleNode = (ModuleNode) item;
                nodeColors.put(moduleNode, ChartColors.greenColor);
                collectReachable(moduleNode, visited);
            }
            else if (item instanceof VariantWeights) {

                VariantWeights weight = (VariantWeights) item;
                nodeColors.put(weight.getDestination(), ChartColors.greenColor);
                collectReachable(weight.getDestination(), visited);
            }
            else {
                LogConsole.refreshMenuAndLog(LogLevel.WARNING, messages[0] + item.getClass());
            }
        }
        createViews(visited);
    }

    private void collectReachable(ModuleNode moduleNode, Set<ModuleNode> visited) {
        if (moduleNode.isHidden()) {
            return;
        }

        visited.add(moduleNode);
        if (!moduleNode.hasChildrenList()) {
            return;
        }

        for (Iterator it = moduleNode.getChildren().iterator(); it.hasNext(); ) {

            ModuleNode child = (ModuleNode) it.next();
            collectReachable(child, visited);
        }
    }

    private void createViews(Set<ModuleNode> nodes) {

        Set nodesAndNeighbors = new HashSet();

        ModuleNode node;

        for (Iterator it1 = nodes.iterator(); it1.hasNext(); ) {

            node = (ModuleNode) it1.next();
            nodesAndNeighbors.add(node);

            ModuleNode neighbor;

            for (Iterator it2 = (node.getDependents()).iterator(); it2.hasNext(); ) {

                neighbor = (ModuleNode) it2.next();
                if (!neighbor.isShown()) {
                    continue;
                }
                nodesAndNeighbors.add(neighbor);
            }

            for (Iterator it3 = (node.getUpstream()).iterator(); it3.hasNext(); ) {

                neighbor = (ModuleNode) it3.next();
                if (!neighbor.isShown()) {
                    continue;
                }
                nodesAndNeighbors.add(neighbor);
            }
        }

        List filteredNodes = new ArrayList();

        for (Iterator it2 = nodesAndNeighbors.iterator(); it2.hasNext(); ) {

            node = (ModuleNode) it2.next();
            if (node.hasChildrenList()) {
                if (node.getIncomingLinks().isEmpty() && node.getOutgoingLinks().isEmpty()) {
                    filteredNodes.add(node);
                }
            }
        }
        nodesAndNeighbors.removeAll(filteredNodes);

        layoutEngine.setNodes(nodesAndNeighbors);

        for (Iterator it3 = nodesAndNeighbors.iterator(); it3.hasNext(); ) {

            node = (ModuleNode) it3.next();
            TypeBox typeBox;
            if (this.layoutMode == 2) {
                typeBox = new RootTypeBox(node, this, this.layoutEngine.placementFor(node));
            }
            else {
                typeBox = new TypeBox(node, this, this.layoutEngine.placementFor(node));
            }
            nodeViews.put(node, typeBox);
        }

        for (Iterator it4 = nodesAndNeighbors.iterator(); it4.hasNext(); ) {

            node = (ModuleNode) it4.next();

            TypeBox typeBox = nodeViews.get(node);
            if (typeBox == null) {
                continue;
            }
            for (Iterator it5 = node.getOutgoingLinks().keySet().iterator(); it5.hasNext(); ) {

                ModuleNode target = (ModuleNode) it5.next();
                TypeBox linked = nodeViews.get(target);
                if (linked == null) {
                    continue;
                }
                typeBox.link(linked);
            }
        }

        if (!this.layoutEngine.isLaidOut()) {
            computeOffsets();
        }
    }

    private void computeOffsets2() {

        boolean firstTime = true;

        TypeBox typeBox;

        for (Iterator it =
                nodeViews.values().iterator(); it.hasNext();
             offsetY = Math.min(offsetY, (typeBox.getTop() - 20))) {
            typeBox = (TypeBox) it.next();
            if (firstTime) {
                firstTime = false;
                offsetX = typeBox.getLeft() - 20;
                offsetY = typeBox.getTop() - 20;
            }
            else {
                offsetX = Math.min(offsetX, (typeBox.getLeft() - 20));
            }
        }
    }

    @Override
    void buildFromGraph() {
        computeOffsets2();

        Iterator it;

        for (it = nodeViews.values().iterator(); it.hasNext(); ) {
            ((TypeBox) it.next()).refresh();
        }

        for (it = nodeViews.values().iterator(); it.hasNext(); ) {
            ((TypeBox) it.next()).drawEdges();
        }
    }

    private TypeBox viewAt(int x, int y) {

        for (Iterator it =
                nodeViews.values().iterator(); it.hasNext(); ) {
            Drawable drawable = (Drawable) it.next();
            if (drawable.contains(x, y)) {
                return (TypeBox) drawable;
            }
        }

        return null;
    }

    @Override
    int getOffsetX() {
        return offsetX;
    }

    @Override
    int getOffsetY() {
        return offsetY;
    }

    @Override
    void computeOffsets() {
        if (layoutMode == 2) {
            layoutRow();
            return;
        }

        layoutLevels();
    }

    private void layoutLevels() {
        layoutEngine.reset();

        final Context2 layerTree = model.getPages();

        columnHeights = new int[layerTree.getGroups().size()];
        for (Iterator it =
                nodeViews.values().iterator(); it.hasNext(); ) {

            final TypeBox typeBox = (TypeBox) it.next();

            final int level = typeBox.getLevel();
            columnHeights[level] = Math.max(columnHeights[level], (typeBox.getRank() + 1));
        }

        final Drawable[][] columns = new Drawable[columnHeights.length][];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Drawable[columnHeights[i]];
        }

        for (final ModuleNode node : layerTree.getAllItems()) {

            final TypeBox typeBox = nodeViews.get(node);
            if (typeBox == null) {
                continue;
            }

            final int column = typeBox.getLevel();
            final int rank = typeBox.getRank();
            final int slotIndex = slotIndex(column, rank);

            typeBox.routeTo(columns[column][rank], slotIndex);
            columns[column][rank] = typeBox;
        }
    }

    private void layoutRow() {

        layoutEngine.reset();

        final Context2 layerTree = model.getPages();

        columnHeights = new int[1];
        for (Iterator it =
                nodeViews.values().iterator(); it.hasNext(); ) {

            final TypeBox box = (TypeBox) it.next();
            columnHeights[0] = Math.max(columnHeights[0], (1 - box.getRank()));
        }

        final Drawable[] row = new Drawable[columnHeights[0]];
        for (final ModuleNode node : layerTree.getAllItems()) {

            final TypeBox box = nodeViews.get(node);
            if (box == null) {
                continue;
            }

            final int rank = (columnHeights[0] - 1) + box.getRank();
            final int slotIndex = slotIndex(0, rank);

            box.routeTo(row[rank], slotIndex);
            row[rank] = box;
        }
    }

    private int slotIndex(int level, int rank) {
        int ranks = 0;

        for (int i = 0; i < level; i++) {
            ranks += columnHeights[i];
        }

        ranks += columnHeights[level] - (rank + 1);

        return ranks;
    }

    @Override
    public Color colorFor(Object item) {
        if (item.equals(selectedNode)) {
            return ChartColors.greenColor;
        }

        return nodeColors.get(item);
    }

    @Override
    public Selection2 getSelection() {

        Selection2 selection = new Selection2(model);

        for (final TypeBox view : nodeViews.values()) {
            selection.add(view.getModel(), view);
        }

        return selection;
    }

    @Override
    public void setSelection(Selection2 selection) {

        nodeViews.clear();

        for (final ModuleNode node : selection.getNodes()) {

            final Placement placement = new Placement(selection.getPosition(node));
            final TypeBox typePanel = new TypeBox(node, this, placement);

            nodeViews.put(node, typePanel);
        }

        for (final ModuleNode node : selection.getNodes()) {

            final TypeBox typeBox = nodeViews.get(node);
            for (final ModuleNode linkedTo : selection.getLinkedNodes(node)) {
                typeBox.link(nodeViews.get(linkedTo));
            }
        }

        clearView();

        buildFromGraph();

        refreshView();
        setVisible(isVisible());
    }

    @Override
    public Selection3 getViewport() {
        return null;
    }

    @Override
    public void setViewport(Selection3 window) {
        DebugLog.info(messages[1]);
    }

    /** Whether the boxes show the module's values under its name, as its window's display setting asks. */
    boolean isDetailed() {
        return settings != null && MainFrame.isDetailed(settings);
    }

    /** Keeps the places of the boxes as they are now (after a box was moved), rather than laying them out anew. */
    void refreshLayout() {
        layoutEngine.begin();
    }

    public boolean isActive() {
        return active;
    }

    static ModuleNode setSelectedNode(GraphViewPanel panel, ModuleNode moduleNode) {
        return panel.selectedNode = moduleNode;
    }

    static Workspace getModel(GraphViewPanel panel) {
        return panel.model;
    }

    static ModuleNode getSelectedNode(GraphViewPanel panel) {
        return panel.selectedNode;
    }

    static MainFrame getSettings(GraphViewPanel panel) {
        return panel.settings;
    }

    static TypeBox findView(GraphViewPanel panel, int x, int y) {
        return panel.viewAt(x, y);
    }

    static Map getNodeViews(GraphViewPanel panel) {
        return panel.nodeViews;
    }
}
