/*
 * Handles single left clicks on a PlanTreePanel's tree. A NodeType node runs some or all of the
 * panel's plane, source and phase toggles. A NodeGroup, Tag or Record user object is added to or
 * removed from the panel's checked set. Each path that gets past the early checks ends with
 * treeDidChange so the tree repaints.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeMouseListener extends MouseAdapter {

	final PlanTreePanel app;

	TreeMouseListener(PlanTreePanel treePanel) {

		app = treePanel;
	}

	@Override
	public void mousePressed(MouseEvent event) {

		boolean b = EditorBase.isReleaseMode();
		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}
		// Double and later clicks are ignored, so a fast double click toggles only once.
		if (event.getClickCount() > 1) {
			return;
		}
		int x = event.getX();
		int y = event.getY();
		// getRowForLocation returns -1 when no row is hit; getPathForRow then gives null and the
		// method returns.
		int row = PlanTreePanel.treeOf(app).getRowForLocation(x, y);
		TreePath path = PlanTreePanel.treeOf(app).getPathForRow(row);
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object userObject = node.getUserObject();
		if (userObject instanceof NodeType) {
			// kindIndex maps the enum ordinal to a case number. When isReleaseMode() is false,
			// each case breaks after its own toggles, and the method repaints and returns. When it
			// is true, the cases fall through, so case 2 also runs the source and phase toggles,
			// and control goes on to the checked-set step.
			switch (NodeKindIndex.kindIndex[((NodeType)userObject).ordinal()]) {
				case 1:
					PlanTreePanel.invokeTogglePlanes(app);
					PlanTreePanel.invokeToggleSources(app);
					PlanTreePanel.invokeTogglePhases(app);
					if (!b) {
						break;
					}
				case 2:
					PlanTreePanel.invokeTogglePlanes(app);
					if (!b) {
						break;
					}
				case 3:
					PlanTreePanel.invokeToggleSources(app);
					if (!b) {
						break;
					}
				case 4:
					PlanTreePanel.invokeTogglePhases(app);
					break;
				default:
					break;
			}
			if (!b) {
				PlanTreePanel.treeOf(app).treeDidChange();
				return;
			}
		}
		if (userObject instanceof NodeGroup || userObject instanceof Tag || userObject instanceof Record) {
			if (PlanTreePanel.getCheckedSet(app).contains(userObject)) {
				PlanTreePanel.getCheckedSet(app).remove(userObject);
				if (b) {
					PlanTreePanel.getCheckedSet(app).add(userObject);
				}
			} else {
				PlanTreePanel.getCheckedSet(app).add(userObject);
			}
		}
		PlanTreePanel.treeOf(app).treeDidChange();
	}
}
