/*
 * On a mouse press, applies the trimmed text of the filter panel's input field as a filter,
 * storing this listener's fixed flag first, then refocuses the field and shows the result panel.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SearchSubmitListener extends MouseAdapter {
	private final boolean flag;
	final FilterPanel owner;
	
	SearchSubmitListener(FilterPanel filterpanel, boolean applying) {
		owner = filterpanel;
		flag = applying;
	}
	@Override
	public void mousePressed(MouseEvent e) 	{
		try {
			// Trimming means "  tag " is applied as "tag"; any exception from here on goes to
			// DebugLog.unwrap and skips the remaining steps.
			String query = FilterPanel.getInputField(owner).getText().trim();
			FilterPanel.setFlag(owner, flag);
			owner.applyFilter(query);
			FilterPanel.getInputField(owner).requestFocusInWindow();
			FilterPanel.getResultPanel(owner).setVisible(true);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);	
		}
	}		
}
