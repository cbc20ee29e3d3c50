/*
 * Collapses the parents of selected entries. With no table attached, it uses the tree's own
 * selection; otherwise it maps selected table rows to tree rows. Both routes read the selection
 * before clearing it and log each path through DebugLog. Any exception raised during the action
 * goes to DebugLog.unwrap. The table route ends by firing a full data-change event, so the table
 * redraws after the tree rows change.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class CollapseParentAction extends AbstractAction {
	private final JTree tree;

	private final JTable table;

	public CollapseParentAction(JTree tree, JTable table) {
		this.tree = tree;
		this.table = table;
		TextUtil.initAction(this, strings[2]);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no table, the tree route runs first. When getModeCode returns 0 the action stops
		// there; otherwise it falls through to the table route.
		int flag = DialogReporter.getModeCode();
		try {
			if (this.table == null) {
				collapseParentPaths();
				if (flag == 0)
					return;
			}
			collapseSelectedRowParents();
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	private void collapseParentPaths() {
		int flag = DialogReporter.getMode();
		TreePath[] selected = this.tree.getSelectionPaths();
		// getSelectionPaths returns null when nothing is selected, so the action does nothing.
		if (selected == null)
			return;
		// The paths are already held in the array, so clearing the selection does not empty the
		// loop.
		this.tree.clearSelection();
		for (TreePath path : selected) {
			path = path.getParentPath();
			DebugLog.logPair(strings[0], path);
			this.tree.collapsePath(path);
			// When getMode returned 0, only the first selected path's parent is collapsed.
			if (flag == 0)
				break;
		}
	}

	private void collapseSelectedRowParents() {
		int flag = DialogReporter.getModeCode();
		int[] selected = this.table.getSelectedRows();
		if (selected == null || selected.length == 0)
			return;
		this.table.clearSelection();
		for (int i : selected) {
			// A table row index is used directly as a tree row index, so the table's rows must
			// line up with the tree's visible rows.
			TreePath path = this.tree.getPathForRow(i);
			DebugLog.logPair(strings[1], path);
			// A nonzero getModeCode ends the loop after logging the first row and before any
			// collapse, but the change event still fires.
			if (flag != 0)
				break;
			this.tree.collapsePath(path.getParentPath());
		}
		((AbstractTableModel) this.table.getModel()).fireTableDataChanged();
	}

	/**
	 * Text is looked up by index: 2 for the action setup, and 0 and 1 as log labels.
	 */
	private static final String[] strings;

	// decodes the packed literal: each chunk is prefixed by its length
	static {
		String[] strings2 = new String[3];
		Arrays.fill(strings2, "");
		int strings2Idx = 0;
		String strings2Str = "";
		int strings2Len = strings2Str.length();
		char strings2Char = '\037';
		int strings2Pos = -1;
		while (strings2Len > 0) {
			strings2Pos++;
			char[] strings2Arr = strings2Str.substring(strings2Pos, strings2Pos + strings2Char).toCharArray();
			int strings2Pos2 = 0;
			do {
				strings2Arr[strings2Pos2] = (char) (strings2Arr[strings2Pos2] ^ (90 ^ (strings2Pos2 % 7 == 0 ? 123 : (strings2Pos2 % 7 == 6 ? 26 : (strings2Pos2 % 7 == 1 ? 120 : (strings2Pos2 % 7 == 2 ? 53 : (strings2Pos2 % 7 == 3 ? 109 : (strings2Pos2 % 7 == 4 ? 57 : 74))))))));
				strings2Pos2++;
			} while (strings2Pos2 < strings2Arr.length);
			strings2[strings2Idx++] = new String(strings2Arr).intern();
			if ((strings2Pos += strings2Char) >= strings2Len)
				break;
			strings2Char = strings2Str.charAt(strings2Pos);
		}
		strings = strings2;
	}
}
