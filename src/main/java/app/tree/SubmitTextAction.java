/*
 * Reads the owning FilterPanel's input field, trims surrounding whitespace and passes the text to
 * applyFilter; any exception goes to DebugLog.unwrap.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitTextAction extends AbstractAction {
	final FilterPanel owner;

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			String text = FilterPanel.getInputField(this.owner).getText().trim();

			this.owner.applyFilter(text);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	SubmitTextAction(FilterPanel owner) {
		this.owner = owner;
	}
}
