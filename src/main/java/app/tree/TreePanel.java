package app.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree of TreeEditorDialog: the rules of the threat catalogue under their parents, each with a check that tells
 * whether the workspace uses it. A click on a rule turns it on or off; the changes stay in the panel until commit
 * hands them to the workspace, or revert drops them.
 */
class TreePanel {
    private final Workspace settings;
    private final JTree tree;
    /** The rules turned on or off here, with whether they are to be used. */
    private final Map<ThreatEntry, Boolean> changes = new HashMap<>();

    TreePanel(Workspace settings) {
        this.settings = settings;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ThreatCatalog.label);
        for (ThreatEntry rule : ThreatCatalog.getTopLevelEntries()) {
            root.add(node(rule));
        }
        tree = new JTree(root);
        tree.setCellRenderer(new CheckRenderer());
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // A click outside any row gives a null path. The root holds the catalogue label,
                // not a rule, so it never toggles.
                Object rule = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                if (rule instanceof ThreatEntry) {
                    toggle((ThreatEntry) rule);
                }
            }
        });
    }

    private static DefaultMutableTreeNode node(ThreatEntry rule) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(rule);
        for (ThreatEntry child : rule.getChildren()) {
            node.add(node(child));
        }
        return node;
    }

    JComponent getComponent() {
        return tree;
    }

    boolean isInUse(ThreatEntry rule) {
        Boolean changed = changes.get(rule);
        // A pending change overrides what the workspace holds.
        return changed != null ? changed : settings.isRuleEnabled(rule);
    }

    void toggle(ThreatEntry rule) {
        boolean use = !isInUse(rule);
        // Toggling back to the workspace's state drops the entry, so two clicks on one rule leave
        // the panel unmodified.
        if (use == settings.isRuleEnabled(rule)) {
            changes.remove(rule);
        } else {
            changes.put(rule, use);
        }
        tree.repaint();
    }

    boolean isModified() {
        return !changes.isEmpty();
    }

    /** Hands the changes to the workspace (whose setRuleIgnored takes whether the rule is used). */
    void commit() {
        for (Map.Entry<ThreatEntry, Boolean> change : changes.entrySet()) {
            settings.setRuleIgnored(change.getKey(), change.getValue());
        }
        // The workspace is marked dirty only when something was handed on.
        if (!changes.isEmpty()) {
            settings.markDirty();
        }
        // Cleared after handing on, so a second commit does nothing.
        changes.clear();
    }

    void revert() {
        changes.clear();
        // Repainted so the checks show the workspace's state again.
        tree.repaint();
    }

    /** Shows each rule with its check. */
    private class CheckRenderer implements TreeCellRenderer {
        /**
         * One check box draws every row, so each call must set both its text and its state.
         */
        private final JCheckBox box = new JCheckBox();

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Object rule = ((DefaultMutableTreeNode) value).getUserObject();
            box.setText(String.valueOf(rule));
            box.setSelected(rule instanceof ThreatEntry && isInUse((ThreatEntry) rule));
            // Not opaque, so the tree's row background shows through the box.
            box.setOpaque(false);
            return box;
        }
    }
}
