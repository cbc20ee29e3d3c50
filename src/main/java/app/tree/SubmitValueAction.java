/*
 * Reads the owning DialogHost's value field, trims surrounding whitespace and passes the text to
 * applyValue; any exception goes to DebugLog.unwrap.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitValueAction extends AbstractAction {
	final DialogHost owner;

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			String text = DialogHost.getValueField(this.owner).getText().trim();

			this.owner.applyValue(text);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	SubmitValueAction(DialogHost owner) {
		this.owner = owner;
	}
}
