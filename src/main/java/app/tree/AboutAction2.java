/*
 * Builds an About dialog action. The constructor works out the title and the dialog message once,
 * from the class's lookup strings, the display title, the version, a label and the file name of
 * the current path. Each time the action fires, it shows that prebuilt message in an information
 * dialog over the given frame.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AboutAction2 extends AbstractAction {
	private final JFrame parent;
	private final String title;
	private final String message;

	public AboutAction2(JFrame parent) {
		this.parent = parent;
		// The finished title is passed to initAction and is also reused as the dialog title in
		// actionPerformed.
		this.title = TextUtil.format(strings[0], Display.getTitle());
		TextUtil.initAction(this, null, this.title, null);
		// Only the last element of the current path reaches the message, through File.getName.
		File jar = new File(TextUtil.currentPath());
		this.message = String.format(strings[1], new Object[] { Display.getTitle(), Versions.getVersion(), Display.getLabel(), jar.getName() });
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Message type 1 is JOptionPane.INFORMATION_MESSAGE, and the display icon replaces the
		// default one.
		JOptionPane.showMessageDialog(this.parent, this.message, this.title, 1, Display.getIcon());
	}

	/**
	 * Format patterns are read by index: 0 for the title and 1 for the four-argument message.
	 */
	private static final String[] strings;

	// decodes the packed literal: each chunk is prefixed by its length
	static {
		String[] strings2 = new String[2];
		Arrays.fill(strings2, "");
		int strings2Idx = 0;
		String strings2Str = "";
		int strings2Len = strings2Str.length();
		char strings2Char = '\005';
		int strings2Pos = -1;
		while (strings2Len > 0) {
			strings2Pos++;
			char[] strings2Arr = strings2Str.substring(strings2Pos, strings2Pos + strings2Char).toCharArray();
			int strings2Pos2 = 0;
			do {
				strings2Arr[strings2Pos2] = (char) (strings2Arr[strings2Pos2] ^ (103 ^ (strings2Pos2 % 7 == 0 ? 81 : (strings2Pos2 % 7 == 6 ? 93 : (strings2Pos2 % 7 == 1 ? 26 : (strings2Pos2 % 7 == 2 ? 65 : (strings2Pos2 % 7 == 3 ? 68 : (strings2Pos2 % 7 == 4 ? 52 : 1))))))));
				strings2Pos2++;
			} while (strings2Pos2 < strings2Arr.length);
			strings2[strings2Idx++] = new String(strings2Arr).intern();
			if ((strings2Pos += strings2Char) >= strings2Len)
				break;
			strings2Char = strings2Str.charAt(strings2Pos);
		}
		strings = strings2;
	}
}
