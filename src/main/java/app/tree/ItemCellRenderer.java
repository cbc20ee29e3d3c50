package app.tree;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws the nodes of an item tree: a node whose object is of a registered class is drawn by the renderer registered
 * for that class, any other node as a label with its object's text.
 */
@SuppressWarnings("serial")
public class ItemCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Linked map: registration order decides which renderer wins when an object is an instance of
     * several registered classes, such as a subclass and its superclass.
     */
    private final Map<Class<?>, TreeCellRenderer> renderers = new LinkedHashMap<>();

    public ItemCellRenderer() {
    }

    /* The trees of every workspace draw their items alike. */
    public ItemCellRenderer(Object workspace) {
        this();
    }

    public void register(Class<?> type, TreeCellRenderer renderer) {
        // Registering a class again replaces its renderer but keeps its first place in the order.
        renderers.put(type, renderer);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean focused) {
        // The class test looks at the node's user object, but the chosen renderer is handed the
        // node itself.
        Object item = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        for (Map.Entry<Class<?>, TreeCellRenderer> entry : renderers.entrySet()) {
            if (entry.getKey().isInstance(item)) {
                return entry.getValue().getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
            }
        }
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
    }
}
