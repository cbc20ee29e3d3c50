/*
 * Switches the log console's table model to view 1.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectViewOneAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e) {
		LogConsole.getTableModel().selectView(1);
	}
}
