/*
 * An action, enabled at construction only if the owner window is not read-only, that links every
 * selected module node to every selected node group in the owner's model. It then rebuilds the
 * window. Selected values of other types are ignored.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

class LinkItemsAction extends AbstractAction {
	private static final String actionName;
	final TreeTableWindow owner;

	static {
		// Decodes the action name key
		char[] charVec = "".toCharArray();
		int idx = 0;
		if (charVec.length > 0) do {
			int actionKey;
			switch (idx % 7) {
			case 0:
				actionKey = 122;
				break;
			case 1:
				actionKey = 82;
				break;
			case 2:
				actionKey = 18;
				break;
			case 3:
				actionKey = 120;
				break;
			case 4:
				actionKey = 63;
				break;
			case 5:
				actionKey = 39;
				break;
			default:
				actionKey = 18;
			}
			charVec[idx] = (char) (charVec[idx] ^ (83 ^ actionKey));
			idx++;
		} while (idx < charVec.length);
		actionName = new String(charVec).intern();
	}

	LinkItemsAction(TreeTableWindow owner) {
		super();
		this.owner = owner;
		TextUtil.configure(this, actionName);
		this.setEnabled(!TreeTableWindow.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		TreePath[] selection = TreeTableWindow.getTree(owner).getSelectionPaths();
		if (selection == null || selection.length == 0) {
			return;
		}
		Set<ModuleNode> pages = new HashSet<>();
		Set<NodeGroup> groups = new HashSet<>();
		for (TreePath path : selection) {
			// Every selected component is cast to ValueTreeNode, so any other node type in the
			// selection throws ClassCastException.
			ValueTreeNode n = (ValueTreeNode) path.getLastPathComponent();
			Object value = n.getPrimaryValue();
			if (value instanceof ModuleNode) {
				pages.add((ModuleNode) value);
			} else if (value instanceof NodeGroup) {
				groups.add((NodeGroup) value);
			}
		}

		// Linking needs at least one of each kind. For example, 2 pages and 3 groups give 6 link
		// calls and one rebuild, while pages with no groups change nothing.
		if (pages.size() != 0 && groups.size() != 0) {
			for (ModuleNode page : pages) {
				for (NodeGroup group : groups) {
					TreeTableWindow.getModel(owner).link(page, group);
				}
			}
			TreeTableWindow.rebuild(owner);
		}
	}
}
