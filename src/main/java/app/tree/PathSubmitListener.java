/*
 * On a mouse press, applies the trimmed text of the toolbar's field as a path, storing this
 * listener's fixed flag first, then refocuses the field and shows the result panel.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PathSubmitListener extends MouseAdapter {
	private final boolean flag;
	final ToolbarPanel owner;
	public PathSubmitListener(ToolbarPanel pr, boolean applying) {
		owner = pr;
		flag = applying;
	}
	@Override
	public void mousePressed(MouseEvent e) 	{
		try {
			// Trimming means "  /a " is applied as "/a"; any exception from here on goes to
			// DebugLog.unwrap and skips the remaining steps.
			String query = ToolbarPanel.getTextField(owner).getText().trim();
			ToolbarPanel.setFlag(owner, flag);
			owner.applyPath(query);
			ToolbarPanel.getTextField(owner).requestFocusInWindow();
			ToolbarPanel.getResultPanel(owner).setVisible(true);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);	
		}
	}		
}
