/*
 * Asks for a target file with a save dialog and writes column 1 of each log console table row to
 * it, one line per row. The class key is used as the PrintWriter charset name. Failures go to
 * DebugLog.unwrap.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.AbstractAction;

class ExportRowsAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e) {

		int flag = DialogReporter.getMode();
		PrintWriter pw = null;
		try {
			FileChooser chooser = new FileChooser();
			// A dialog result of 1 ends the action without writing.
			if (chooser.showSaveDialog(LogConsole.getFrame()) == 1)
				return;
			File file = chooser.getSelectedFile();
			if (file == null)
				return;
			pw = new PrintWriter(file, key);
			for (int i = 0; i < LogConsole.getTableModel().getRowCount(); i++) {
				String str = String.valueOf(LogConsole.getTableModel().getValueAt(i, 1));
				pw.println(str);
				// A nonzero mode writes every row, while 0 returns after the first line.
				if (flag != 0)
					continue;
				return;
			}
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		} finally {
			// The close runs on every exit, including the early returns. When no writer was
			// opened, the failing close is absorbed by the empty catch.
			try {
				pw.close();
			} catch (Exception ignored) {
			}
		}
	}

	ExportRowsAction() {
	}

	/**
	 * Charset name for the PrintWriter constructor. An unsupported name throws, and the exception
	 * is reported through DebugLog.unwrap.
	 */
	private static final String key;

	// decodes the obfuscated literal
	static {
		char[] keyArr = "".toCharArray();
		int keyPos = 0;
		if (keyArr.length > 0) do {
			keyArr[keyPos] = (char) (keyArr[keyPos] ^ (107 ^ (keyPos % 7 == 0 ? 97 : (keyPos % 7 == 6 ? 99 : (keyPos % 7 == 1 ? 123 : (keyPos % 7 == 2 ? 51 : (keyPos % 7 == 3 ? 30 : (keyPos % 7 == 4 ? 89 : 15))))))));
			keyPos++;
		} while (keyPos < keyArr.length);
		key = new String(keyArr).intern();
	}
}
