package app.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The search box of a tree panel. Ctrl+F (the menu key + F) in the tree opens it in a small window at the top of
 * the panel. A path typed there, its parts split by '/', finds the nodes whose name holds the last part and whose
 * parents, going up, hold the parts before; the arrow buttons go to the previous or the next node found, which the
 * tree selects and shows, and the box counts them. The box hides when it loses the focus.
 */
public class ToolbarPanel {
    private final JComponent host;
    private final JTree tree;
    private final String title;
    private final JFrame frame;
    JWindow popup;
    private JTextField textField;
    private JLabel resultPanel;
    private boolean backward;
    private String query;
    private List<TreePath> found = new ArrayList<>();
    private int current = -1;

    public ToolbarPanel(JComponent host, JTree tree, String title, JFrame frame) {
        this.host = host;
        this.tree = tree;
        this.title = title;
        this.frame = frame;
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
        KeyStroke find = KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        // WHEN_FOCUSED: the key works only while the tree itself has the focus.
        tree.registerKeyboardAction(e -> show(), find, JComponent.WHEN_FOCUSED);
    }

    private void show() {
        // The window is built once and reused. close disposes it, and the next show builds it
        // anew.
        if (popup == null) {
            popup = new JWindow(frame);
            textField = new JTextField(20);
            textField.addActionListener(e -> applyPath(textField.getText().trim()));
            textField.addFocusListener(new FocusHideListener(this));
            resultPanel = new JLabel();
            resultPanel.setPreferredSize(new Dimension(60, textField.getPreferredSize().height));
            JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
            box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            box.add(new JLabel(title));
            box.add(textField);
            box.add(button("\u25B2", true));
            box.add(button("\u25BC", false));
            box.add(resultPanel);
            popup.getContentPane().add(box);
            popup.pack();
        }
        Point corner = host.getLocationOnScreen();
        // Aligned to the host's top right corner, but never left of the host's left edge when the
        // window is wider than the host.
        popup.setLocation(corner.x + Math.max(0, host.getWidth() - popup.getWidth()), corner.y);
        popup.setVisible(true);
        textField.requestFocusInWindow();
    }

    private JButton button(String arrow, boolean back) {
        JButton button = new JButton(arrow);
        // Clicking a button must not take the focus from the text field, or the box would hide.
        button.setFocusable(false);
        button.addMouseListener(new PathSubmitListener(this, back));
        return button;
    }

    /** Goes to the next node that the path finds (the previous one after the up arrow), starting anew on a new path. */
    void applyPath(String path) {
        // Entering the same path again steps to the next result. A new path searches anew and
        // starts from the first result, or the last when going backward.
        if (!path.equals(query)) {
            query = path;
            found = find(path);
            current = -1;
        }
        if (!found.isEmpty()) {
            int size = found.size();
            // With 3 results: forward from -1 gives 0, and from 2 wraps to 0. Backward from -1 or
            // 0 gives 2.
            current = backward ? (current <= 0 ? size - 1 : current - 1) : (current + 1) % size;
            tree.setSelectionPath(found.get(current));
            tree.scrollPathToVisible(found.get(current));
        }
        showCount();
    }

    private void showCount() {
        if (resultPanel != null) {
            // The position is shown 1-based: "0/3" before any step, "0/0" when nothing is found.
            resultPanel.setText((current + 1) + "/" + found.size());
        }
    }

    private List<TreePath> find(String path) {
        List<TreePath> paths = new ArrayList<>();
        TreeModel model = tree.getModel();
        if (model.getRoot() != null) {
            // Lower-cased once here. Each part is trimmed when it is compared.
            collect(model, new TreePath(model.getRoot()), path.toLowerCase().split("/"), paths);
        }
        return paths;
    }

    private static void collect(TreeModel model, TreePath path, String[] parts, List<TreePath> paths) {
        Object[] nodes = path.getPath();
        // Parts are matched from the last one against the node, then upward through its parents. A
        // path shorter than the parts cannot match. "a/b" finds a node holding "b" whose parent
        // holds "a".
        boolean matches = nodes.length >= parts.length;
        for (int i = 1; matches && i <= parts.length; i++) {
            matches = String.valueOf(nodes[nodes.length - i]).toLowerCase().contains(parts[parts.length - i].trim());
        }
        if (matches) {
            paths.add(path);
        }
        Object node = path.getLastPathComponent();
        // Walks the model, so nodes under collapsed rows are found too, in preorder.
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, path.pathByAddingChild(model.getChild(node, i)), parts, paths);
        }
    }

    /** Finds the nodes of the path again, after the tree has changed. */
    void refresh() {
        // Before the first search there is nothing to redo.
        if (query != null) {
            found = find(query);
            // Keeps the position within the new results, or -1 when there are none. The position
            // stays the same even if results moved.
            current = Math.min(current, found.size() - 1);
            showCount();
        }
    }

    void refreshPanel() {
        refresh();
    }

    void close() {
        if (popup != null) {
            popup.dispose();
            // Cleared so that the next show builds a new window.
            popup = null;
        }
    }

    /** Opens the search box, as Ctrl+F does. */
    static void open(ToolbarPanel panel) {
        panel.show();
    }

    static JTextField getTextField(ToolbarPanel panel) {
        return panel.textField;
    }

    static void setFlag(ToolbarPanel panel, boolean back) {
        panel.backward = back;
    }

    static JLabel getResultPanel(ToolbarPanel panel) {
        return panel.resultPanel;
    }
}
