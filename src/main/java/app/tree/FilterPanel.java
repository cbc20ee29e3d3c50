package app.tree;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A search bar below a tree: the text typed in its field is looked for in the labels of the tree's items (without
 * regard to case). Enter or the first button selects the next item found after the selected one, the second button
 * selects all items found; the result panel then tells how many were found. Where nothing is found a popup under the
 * field says so, until the field loses the focus.
 */
class FilterPanel extends JPanel {
    private final JTree tree;

    private final Map<Object, TreeItem> nodes;

    private final JPanel host;

    private final JTextField inputField = new JTextField(20);

    private final JLabel resultLabel = new JLabel();

    private final JPanel resultPanel = new JPanel(new BorderLayout());

    private final JPopupMenu popup = new JPopupMenu();

    /* Whether a search selects all items found (set by the button that starts it) rather than the next one. */
    private boolean selectAll;

    /**
     * The bar adds itself to the host here; release removes it again.
     */
    FilterPanel(JPanel host, JTree tree, Object source, Map<Object, TreeItem> nodes, String title, JFrame frame) {
        super(new BorderLayout());
        this.host = host;
        this.tree = tree;
        this.nodes = nodes;
        inputField.addActionListener(new SubmitTextAction(this));
        inputField.addFocusListener(new PopupFocusListener(this));
        JButton next = new JButton(">");
        next.addMouseListener(new SearchSubmitListener(this, false));
        JButton all = new JButton("*");
        all.addMouseListener(new SearchSubmitListener(this, true));
        JPanel buttons = new JPanel();
        buttons.add(next);
        buttons.add(all);
        add(new JLabel(title == null ? "" : title), BorderLayout.WEST);
        add(inputField, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        resultPanel.add(resultLabel);
        resultPanel.setVisible(false);
        add(resultPanel, BorderLayout.SOUTH);
        popup.add(new JLabel("0"));
        // Unfocusable, so showing the popup leaves the focus in the field; the field's focus loss
        // hides it again.
        popup.setFocusable(false);
        host.add(this, BorderLayout.SOUTH);
    }

    static JTextField getInputField(FilterPanel panel) {
        return panel.inputField;
    }

    static JPanel getResultPanel(FilterPanel panel) {
        return panel.resultPanel;
    }

    static JPopupMenu getPopup(FilterPanel panel) {
        return panel.popup;
    }

    static void setFlag(FilterPanel panel, boolean selectAll) {
        panel.selectAll = selectAll;
    }

    /** Selects the items whose labels hold the text, as the last button pressed asks; an empty text selects none. */
    void applyFilter(String text) {
        List<TreePath> found = new ArrayList<>();
        // Locale.ROOT keeps the lower-casing the same under every default locale.
        String wanted = text.toLowerCase(Locale.ROOT);
        for (TreeItem item : nodes.values()) {
            String label = item.getLabel();
            Object[] path = item.getPath();
            // Every label contains the empty string, so without the isEmpty test an empty text
            // would find every item. Items with no label or no path are skipped.
            if (!wanted.isEmpty() && label != null && path != null && label.toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(new TreePath(path));
            }
        }
        // Sorted by screen row so that "next" follows the tree's order. A path inside a collapsed
        // branch has row -1 and sorts first.
        found.sort((a, b) -> Integer.compare(tree.getRowForPath(a), tree.getRowForPath(b)));
        resultLabel.setText(String.valueOf(found.size()));
        // Nothing found: the old selection is cleared and the popup opens just below the field.
        if (found.isEmpty()) {
            tree.clearSelection();
            popup.show(inputField, 0, inputField.getHeight());
            return;
        }
        popup.setVisible(false);
        if (selectAll) {
            tree.setSelectionPaths(found.toArray(new TreePath[0]));
        } else {
            // With nothing selected the lead row is -1, so the first found item on a visible row
            // is taken.
            int selected = tree.getLeadSelectionRow();
            TreePath next = found.get(0);
            // The first found row after the selected one wins, and past the last it wraps to the
            // first. Found rows 2, 5, 9 with row 5 selected give 9; with row 9 selected they give
            // 2.
            for (TreePath path : found) {
                if (tree.getRowForPath(path) > selected) {
                    next = path;
                    break;
                }
            }
            tree.setSelectionPath(next);
        }
        // Where several are selected, the view scrolls to the first selected path.
        tree.scrollPathToVisible(tree.getSelectionPath());
    }

    /** Takes the bar away from the tree and hides its popup. */
    void release() {
        // The popup is hidden first, so it does not stay on screen once the bar is gone.
        popup.setVisible(false);
        host.remove(this);
    }
}
