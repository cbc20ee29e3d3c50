/*
 * On a mouse press, applies the trimmed text of the print action's field as a name, stores this
 * listener's fixed flag first, then refocuses the field and shows the result panel.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NameSubmitListener extends MouseAdapter {
	private final boolean flag;
	final PrintAction owner;
	public NameSubmitListener(PrintAction pr, boolean applying) {
		owner = pr;
		flag = applying;
	}
	@Override
	public void mousePressed(MouseEvent e) 	{
		try {
			// Trimming means an input of "  abc " is applied as "abc"; any exception from here on
			// goes to DebugLog.unwrap and skips the remaining steps.
			String query = PrintAction.getTextField(owner).getText().trim();
			PrintAction.setFlag(owner, flag);
			owner.applyName(query);
			PrintAction.getTextField(owner).requestFocusInWindow();
			PrintAction.getResultPanel(owner).setVisible(true);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);	
		}
	}		
}
