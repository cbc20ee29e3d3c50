/*
 * Joins column 1 of every row in the log console's table model into one string, with no separator
 * between rows, and places it on the system clipboard.
 */
package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyRowsAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e) {

		int flag = DialogReporter.getModeCode();
		try {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < LogConsole.getTableModel().getRowCount(); i++) {
				String str = String.valueOf(LogConsole.getTableModel().getValueAt(i, 1));
				buf.append(str);
				// A nonzero getModeCode returns after the first row, before anything reaches the
				// clipboard.
				if (flag != 0)
					return;
			}
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection transferable = new StringSelection(buf.toString());
			// The StringSelection also serves as its own clipboard owner.
			clipboard.setContents(transferable, transferable);
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	CopyRowsAction() {
	}
}
