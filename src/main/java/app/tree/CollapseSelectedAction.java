/*
 * Collapses every child of the parent of each selected entry, so a selected entry and its siblings
 * fold up together. With no table attached, the selection comes from the tree; otherwise table
 * rows are mapped to tree paths. All collapsing goes through collapsePathChildren, which reports
 * its own failures to DebugLog.unwrap. The table route fires a full data-change event afterwards.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CollapseSelectedAction extends AbstractAction {
	private final JTree tree;

	private final JTable table;

	public CollapseSelectedAction(JTree tree, JTable table) {
		this.tree = tree;
		this.table = table;
		TextUtil.initAction(this, key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int flag = DialogReporter.getModeCode();
		try {
			if (this.table == null) {
				collapseSelectedPaths();
				if (flag == 0)
					return;
			}
			collapseSelectedRows();
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	private void collapseSelectedPaths() {
		int flag = DialogReporter.getMode();
		TreePath[] selected = this.tree.getSelectionPaths();
		if (selected == null)
			return;
		this.tree.clearSelection();
		for (TreePath path : selected) {
			collapsePathChildren(path);
			if (flag == 0)
				break;
		}
	}

	private void collapseSelectedRows() {
		int flag = DialogReporter.getMode();
		int[] selected = this.table.getSelectedRows();
		if (selected == null || selected.length == 0)
			return;
		// Row indices are turned into tree paths before the table selection is cleared. Table row
		// i is taken as tree row i.
		TreePath[] paths = new TreePath[selected.length];
		for (int n = 0; n < selected.length; n++)
			paths[n] = this.tree.getPathForRow(selected[n]);
		this.table.clearSelection();
		for (TreePath path : paths) {
			// When getMode returned 0 the loop exits before collapsing anything, yet the model
			// still fires its change event.
			if (flag == 0)
				break;
			collapsePathChildren(path);
		}
		((AbstractTableModel) this.table.getModel()).fireTableDataChanged();
	}

	private void collapsePathChildren(TreePath path) {
		int flag = DialogReporter.getMode();
		try {
			// The path must have a parent and its nodes must be DefaultMutableTreeNode. A root
			// path gives a null parent path, and the resulting exception goes to DebugLog.unwrap.
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.getParentPath().getLastPathComponent();
			for (Enumeration<?> e = parent.children(); e.hasMoreElements();) {
				// Each child's path is rebuilt from that node's root-to-node array, so
				// collapsePath receives a full path.
				path = new TreePath(((DefaultMutableTreeNode) e.nextElement()).getPath());
				this.tree.collapsePath(path);
				// A nonzero mode goes on through every child, while 0 returns after collapsing the
				// first one.
				if (flag != 0)
					continue;
				return;
			}
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	/**
	 * Action key passed to initAction in the constructor.
	 */
	private static final String key;

	// decodes the obfuscated literal
	static {
		char[] keyArr = "".toCharArray();
		int keyPos = 0;
		if (keyArr.length > 0) do {
			keyArr[keyPos] = (char) (keyArr[keyPos] ^ (126 ^ (keyPos % 7 == 0 ? 41 : (keyPos % 7 == 6 ? 27 : (keyPos % 7 == 1 ? 16 : (keyPos % 7 == 2 ? 14 : (keyPos % 7 == 3 ? 45 : (keyPos % 7 == 4 ? 102 : 54))))))));
			keyPos++;
		} while (keyPos < keyArr.length);
		key = new String(keyArr).intern();
	}
}
