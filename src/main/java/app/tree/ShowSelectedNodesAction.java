/*
 * Collects the user objects of the tree's selected nodes as text, one per line, and sends the text
 * to DebugLog.info. The action's label comes from resolving the class key through TextUtil when
 * the action is built.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ShowSelectedNodesAction extends AbstractAction {
	private final FilterableTree tree;

	public ShowSelectedNodesAction(FilterableTree tree) {

		TextUtil.initAction(this, null, TextUtil.resolve(key), null);
		this.tree = tree;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int flag = DialogReporter.getMode();
		TreePath[] paths = this.tree.getSelectionPaths();
		// With no selection the paths are null and nothing is logged.
		if (paths == null)
			return;
		StringBuilder buf = new StringBuilder();
		for (TreePath path : paths) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// Each selected node must be a DefaultMutableTreeNode with a non-null user object.
			// Otherwise the cast or toString throws, and nothing in this method catches it.
			String str = node.getUserObject().toString();
			buf.append(str).append("\n");
			// When getMode returned 0 the method returns after the first node, without logging
			// anything.
			if (flag == 0)
				return;
		}
		DebugLog.info(buf.toString());

	}

	private static final String key;

	// decodes the obfuscated literal
	static {
		char[] keyArr = "".toCharArray();
		int keyPos = 0;
		if (keyArr.length > 0) do {
			keyArr[keyPos] = (char) (keyArr[keyPos] ^ (116 ^ (keyPos % 7 == 0 ? 39 : (keyPos % 7 == 6 ? 10 : (keyPos % 7 == 1 ? 83 : (keyPos % 7 == 2 ? 79 : (keyPos % 7 == 3 ? 18 : (keyPos % 7 == 4 ? 115 : 11))))))));
			keyPos++;
		} while (keyPos < keyArr.length);
		key = new String(keyArr).intern();
	}
}
