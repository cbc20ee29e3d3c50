/*
 * Reads the owning NameDialog's name field, trims surrounding whitespace and passes the text to
 * applyName; any exception goes to DebugLog.unwrap.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitNameAction extends AbstractAction {
	final NameDialog owner;

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			String text = NameDialog.getNameField(this.owner).getText().trim();

			this.owner.applyName(text);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	SubmitNameAction(NameDialog owner) {
		this.owner = owner;
	}
}
