/*
 * A Swing action that adds items to leaf module nodes chosen in the owner's tree. It keeps only
 * selected tree items whose value is a ModuleNode without a child list, then shows a ClickAction
 * dialog. Once the user confirms, it adds the dialog's result set to each kept node. Any exception
 * raised along the way goes to DebugLog.unwrap and is not propagated.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class ComputeSelectedAction extends AbstractAction {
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
				actionKey = 3;
				break;
			case 1:
				actionKey = 98;
				break;
			case 2:
				actionKey = 22;
				break;
			case 3:
				actionKey = 48;
				break;
			case 4:
				actionKey = 34;
				break;
			case 5:
				actionKey = 27;
				break;
			default:
				actionKey = 19;
			}
			charVec[idx] = (char) (charVec[idx] ^ (33 ^ actionKey));
			idx++;
		} while (idx < charVec.length);
		actionName = new String(charVec).intern();
	}

	ComputeSelectedAction(TableWindow2 owner) {
		super();
		this.owner = owner;
		TextUtil.configure(this, actionName);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			TreePath[] paths = TableWindow2.getTreeModel(owner).getSelectionPaths();
			// A null or empty selection ends the action before any dialog is shown.
			if (paths == null || paths.length == 0) {
				return;
			}
			ArrayList<ModuleNode> selection = new ArrayList<>();
			for (TreePath path : paths) {
				Object comp = path.getLastPathComponent();
				if (comp instanceof TreeItem) {
					Object value = ((TreeItem) comp).getValue();
					if (value instanceof ModuleNode) {
						ModuleNode node = (ModuleNode) value;
						// Nodes with a child list are skipped, so only leaves receive items; tree
						// items whose value is not a ModuleNode are ignored too.
						if (!node.hasChildrenList()) {
							selection.add(node);
						}
					}
				}
			}

			if (selection.isEmpty()) {
				return;
			}

			HashSet autoGroups = new HashSet();
			ClickAction dialog = new ClickAction(TableWindow2.getTitle(owner), TableWindow2.getSession(owner),
					autoGroups, false, TableWindow2.getFrame(owner).getGraphicsConfiguration());
			// Declining the dialog leaves every selected node unchanged.
			if (!dialog.confirm()) {
				return;
			}
			Set refs = dialog.result();
			// The same result set is passed to each kept node, in selection order.
			for (ModuleNode node : selection) {
				node.addItems(refs);
			}
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
	}
}
