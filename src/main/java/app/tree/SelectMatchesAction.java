/*
 * Replaces the tree's current selection with the leaf module nodes it covers whose default
 * quantity is null or empty. Each selected item's value is expanded into candidate pages, and the
 * old table and tree selections are cleared. Each match found in the owner's path index is then
 * expanded and selected. The table model fires a data change in a finally block, so the table is
 * refreshed even on an early return or an exception.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class SelectMatchesAction extends AbstractAction {
	private static final String actionName;
	final TableWindow2 owner;

	static {
		// Decodes the action name key
		char[] charVec = "".toCharArray();
		int idx = 0;
		if (charVec.length > 0) do {
			int actionKey;
			switch (idx % 7) {
			case 0:
				actionKey = 94;
				break;
			case 1:
				actionKey = 15;
				break;
			case 2:
				actionKey = 107;
				break;
			case 3:
				actionKey = 21;
				break;
			case 4:
				actionKey = 72;
				break;
			case 5:
				actionKey = 53;
				break;
			default:
				actionKey = 86;
			}
			charVec[idx] = (char) (charVec[idx] ^ (123 ^ actionKey));
			idx++;
		} while (idx < charVec.length);
		actionName = new String(charVec).intern();
	}

	SelectMatchesAction(TableWindow2 owner) {
		super();
		this.owner = owner;
		TextUtil.configure(this, actionName);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			TreePath[] paths = TableWindow2.getTreeModel(owner).getSelectionPaths();
			if (paths == null || paths.length == 0) {
				return;
			}
			ArrayList<ModuleNode> matches = new ArrayList<>();
			for (TreePath treePath : paths) {
				Object lastPathComponent = treePath.getLastPathComponent();
				if (lastPathComponent instanceof TreeItem) {
					this.collectMatches(matches, ((TreeItem) lastPathComponent).getValue());
				}
			}

			if (matches.isEmpty()) {
				return;
			}

			// Clearing happens only once at least one match exists, so a selection with no matches
			// is kept as it was.
			TableWindow2.getTable(owner).getSelectionModel().clearSelection();
			TableWindow2.getTreeModel(owner).clearSelection();
			// The path index is rebuilt when it is missing or empty, before the lookups below
			// depend on it.
			if (TableWindow2.getPathIndex(owner) == null
					|| TableWindow2.getPathIndex(owner).isEmpty()) {
				TableWindow2.rebuildPathIndex(owner);
			}

			for (ModuleNode match : matches) {
				TreePath nodePath = (TreePath) TableWindow2.getPathIndex(owner).get(match);
				// Matches with no entry in the index are skipped rather than selected.
				if (nodePath != null) {
					TableWindow2.getTreeModel(owner).expandPath(nodePath);
					TableWindow2.getTreeModel(owner).addSelectionPath(nodePath);
				}
			}
		} finally {
			TableWindow2.getTableModel(owner).fireTableDataChanged();
		}
	}

	private void collectMatches(ArrayList<ModuleNode> matches, Object value) {
		// A String value stands for every page of the session
		if (value instanceof String) {
			for (ModuleNode match : TableWindow2.getSession(owner).getPages().getAllItems()) {
				this.collectMatch(matches, match);
			}
			return;
		}

		// A Bookmark contributes its pages; a value of any other type than String, Bookmark or
		// ModuleNode adds nothing.
		if (value instanceof Bookmark) {
			for (ModuleNode match : ((Bookmark) value).getPages()) {
				this.collectMatch(matches, match);
			}
			return;
		}

		if (value instanceof ModuleNode) {
			this.collectMatch(matches, (ModuleNode) value);
		}
	}

	// Searches child lists recursively; leaves without a default value are collected
	private void collectMatch(ArrayList<ModuleNode> matches, ModuleNode node) {
		if (node == null) {
			return;
		}

		if (node.hasChildrenList()) {
			for (ModuleNode child : node.getChildren()) {
				this.collectMatch(matches, child);
			}
			return;
		}

		// A leaf reached through two parents, or selected twice, is added twice, since the list
		// does not remove duplicates.
		if (Quantity.isEmptyOrNull(node.getDefaultQuantity())) {
			matches.add(node);
		}
	}
}
