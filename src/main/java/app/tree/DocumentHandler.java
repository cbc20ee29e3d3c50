package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Arrays;

import javax.swing.JOptionPane;

public abstract class DocumentHandler {

	public abstract void setTitle(String title);

	public abstract boolean open(Workspace workspace, boolean resetFilters, GraphicsConfiguration gc)
			throws ConnectionException;

	public abstract boolean save(Workspace workspace, GraphicsConfiguration gc);

	public int promptForChanges(String title, GraphicsConfiguration gc) {
		String dialogTitle = readText();
		if (dialogTitle == null) {
			return 2;
		} else if (title.equalsIgnoreCase(MESSAGES[3])) {
			return askSaveChanges(getName(), dialogTitle, gc);
		}
		DialogReporter.reportFault(getName(), dialogTitle);
		return 0;
	}

	public abstract String readText();

	private static int askSaveChanges(String title, String name, GraphicsConfiguration gc) {
		Object[] options = new Object[] { TextUtil.localize(MESSAGES[1]), TextUtil.localize(MESSAGES[2]),
				TextUtil.localize(MESSAGES[0]) };
		int result = JOptionPane.showOptionDialog(TextUtil.parentOf(gc), name, title,
				JOptionPane.OK_CANCEL_OPTION, -1, Display.getIcon(), options, options[1]);
		if (result == -1) {
			return 0;
		}
		return result;
	}

	public abstract void writeMarker(GraphicsConfiguration gc);

	public abstract void deleteMarker(GraphicsConfiguration gc);

	public abstract String getName();

	public abstract boolean hasUnsavedChanges();

	private static final String[] MESSAGES;

	// The strings are stored encrypted in length-prefixed chunks, in two parts with different seeds.
	static {
		String[] strings = new String[4];
		Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u000b';
		int index = -1;
		while (length > 0) {
			index++;
			strings[count++] = decode(data.substring(index, index + chunkLength), 99);
			index += chunkLength;
			if (index >= length) {
				break;
			}
			chunkLength = data.charAt(index);
		}
		data = "";
		length = data.length();
		chunkLength = '\t';
		index = -1;
		while (length > 0) {
			index++;
			strings[count++] = decode(data.substring(index, index + chunkLength), 75);
			index += chunkLength;
			if (index >= length) {
				break;
			}
			chunkLength = data.charAt(index);
		}
		MESSAGES = strings;
	}

	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 26;
				break;
			case 1:
				mask = 31;
				break;
			case 2:
				mask = 36;
				break;
			case 3:
				mask = 16;
				break;
			case 4:
				mask = 74;
				break;
			case 5:
				mask = 78;
				break;
			default:
				mask = 59;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

}
