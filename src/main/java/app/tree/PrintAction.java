package app.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * The search box of a tree table (TreeTablePanel). Ctrl+F (the menu key + F) in the table opens it in a small
 * window at the top of the table's pane. A name typed there finds the rows whose node (the tree column) or comment
 * holds it; the arrow buttons go to the previous or the next row found, which the table selects and shows, and the
 * box counts them. The box hides when it loses the focus; performing the action closes it, as the panel does when
 * it is disposed.
 */
public class PrintAction extends AbstractAction {
    private final JComponent pane;
    private final JTable table;
    private final int commentColumn;
    private final JTree tree;
    private final String title;
    private final Window window;
    private JDialog dialog;
    private JTextField textField;
    private JLabel resultPanel;
    private boolean backward;
    private String query;
    private List<Integer> found = new ArrayList<>();
    private int current = -1;
    /** The pages editor's paste (Ctrl+V): puts the pages remembered by a copy or cut into the selected node. */
    private TreeViewFrame view;

    /**
     * The paste form: it registers no keystroke and never opens the search box, and it is disabled
     * for a read-only view.
     */
    PrintAction(TreeViewFrame view) {
        this.pane = null;
        this.table = null;
        this.commentColumn = -1;
        this.tree = null;
        this.title = null;
        this.window = null;
        this.view = view;
        setEnabled(!view.isReadOnly());
    }

    public PrintAction(JComponent pane, JTable table, int commentColumn, JTree tree, String title, Window window) {
        this.pane = pane;
        this.table = table;
        this.commentColumn = commentColumn;
        this.tree = tree;
        this.title = title;
        this.window = window;
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
        KeyStroke find = KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        // Fires only while the table itself has the focus.
        table.registerKeyboardAction(e -> show(), find, JComponent.WHEN_FOCUSED);
    }

    private void show() {
        // The box is built once and kept; later openings only move and show it.
        if (dialog == null) {
            dialog = new JDialog(window);
            dialog.setUndecorated(true);
            textField = new JTextField(20);
            textField.addActionListener(e -> applyName(textField.getText().trim()));
            textField.addFocusListener(new DialogFocusListener(this));
            resultPanel = new JLabel();
            // A fixed width of 60, so a changing count such as "3/12" does not change the label's
            // size.
            resultPanel.setPreferredSize(new Dimension(60, textField.getPreferredSize().height));
            JPanel box = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
            box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            box.add(new JLabel(title));
            box.add(textField);
            box.add(button("\u25B2", true));
            box.add(button("\u25BC", false));
            box.add(resultPanel);
            dialog.getContentPane().add(box);
            dialog.pack();
        }
        Point corner = pane.getLocationOnScreen();
        // The box's right edge meets the pane's; a box wider than the pane starts at the pane's
        // left edge.
        dialog.setLocation(corner.x + Math.max(0, pane.getWidth() - dialog.getWidth()), corner.y);
        dialog.setVisible(true);
        textField.requestFocusInWindow();
    }

    private JButton button(String arrow, boolean back) {
        JButton button = new JButton(arrow);
        // The buttons take no focus, so a click leaves it in the text field and the box does not
        // hide on focus loss.
        button.setFocusable(false);
        button.addMouseListener(new NameSubmitListener(this, back));
        return button;
    }

    /** Goes to the next row that the name finds (the previous one after the up arrow), starting anew on a new name. */
    void applyName(String name) {
        // The rows are searched only for a new name, and the first name is always new because
        // query starts null; entering the same name again steps through the rows found.
        if (!name.equals(query)) {
            query = name;
            found = find(name.toLowerCase());
            current = -1;
        }
        if (!found.isEmpty()) {
            int size = found.size();
            // Forward wraps from the last row to the first; backward goes from the first, or from
            // the start at -1, to the last. With 3 rows found, forward goes -1, 0, 1, 2, 0 and
            // backward goes -1, 2, 1, 0, 2.
            current = backward ? (current <= 0 ? size - 1 : current - 1) : (current + 1) % size;
            table.changeSelection(found.get(current), 0, false, false);
        }
        if (resultPanel != null) {
            // The place counted from one over the number found, so "0/0" when nothing matches.
            resultPanel.setText((current + 1) + "/" + found.size());
        }
    }

    private List<Integer> find(String name) {
        List<Integer> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Rows are view rows; the comment is read from the matching model row, so a sorted
            // table still compares the right comment.
            TreePath path = tree.getPathForRow(row);
            Object comment = table.getModel().getValueAt(table.convertRowIndexToModel(row), commentColumn);
            // A row counts when its node or its comment holds the name; && binds tighter than ||.
            // Both sides are lowered with the default locale, as the name is in applyName.
            if (path != null && String.valueOf(path.getLastPathComponent()).toLowerCase().contains(name)
                    || comment != null && comment.toString().toLowerCase().contains(name)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Closes the search box. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (view != null) {
            // The paste form pastes and returns without touching the search box.
            view.pasteRemembered(false);
            return;
        }
        // The dialog is null while the box was never opened.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    static JDialog getDialog(PrintAction action) {
        return action.dialog;
    }

    static JTextField getTextField(PrintAction action) {
        return action.textField;
    }

    static void setFlag(PrintAction action, boolean back) {
        action.backward = back;
    }

    static JLabel getResultPanel(PrintAction action) {
        return action.resultPanel;
    }
}
