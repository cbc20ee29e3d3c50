package app.tree;

import java.awt.Color;
import java.util.Arrays;

/**
 * Defines the visual styling for table cells.
 * Controls foreground color, background color, and display text for cells based on their maturity
 * classification.
 */
public class CellStyle {

	private Color foreground;
	private Color background;
	private String text;
	public static final CellStyle DEFAULT;
	private static final Color PANEL_GRAY;
	private static final String[] labels;

	// Decodes the packed strings into labels, then sets up the shared constants.
	static {
		String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0006';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 70;
						break;
					case 2:
						mask = 52;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 54;
						break;
				}
				chars[index] = (char) (chars[index] ^ (67 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		labels = decoded;
		DEFAULT = new CellStyle("");
		PANEL_GRAY = new Color(240, 240, 240);
	}

	public CellStyle() {}

	public CellStyle(String text) {
		this.text = text;
	}

	public Color getForeground() {
		return this.foreground;
	}

	public Color getBackground() {
		return this.background;
	}

	public String getText() {
		return this.text;
	}

	public CellStyle setForeground(Color color) {
		this.foreground = color;
		return this;
	}

	public CellStyle setBackground(Color color) {
		this.background = color;
		return this;
	}

	public CellStyle setText(String text) {
		this.text = text;
		return this;
	}

	public static CellStyle styleFor(NodeGroup nodeGroup, Record search, TreeItem2 branch, CreditRating creditRating) {
		boolean isCompact = Flags.isCompact();
		CellStyle cellStyle = new CellStyle();
		int checkMethod = branch == null ? 0 : nodeGroup.checkMethod(branch, search);
		if (checkMethod == 1 && !search.hasTags()) {
			return cellStyle.setText(CellValue.NS.getText()).setBackground(Color.GRAY);
		}
		if (checkMethod == 2) {
			cellStyle.setText(String.format(labels[2], creditRating.label()));
			if (!isCompact) {
				cellStyle.setText(creditRating.label());
			}
		} else {
			cellStyle.setText(creditRating.label());
		}
		if (cellStyle.text.equals(labels[0])) {
			DebugLog.logPair(labels[1], (Object) cellStyle.text);
		}
		boolean fill = false;
		switch (creditRating.getMaturity()) {
			case 0:
				cellStyle.setBackground(Color.BLACK);
				if (creditRating.isFlagged()) {
					cellStyle.setForeground(Color.ORANGE);
					if (isCompact) {
						return cellStyle;
					}
				}
				cellStyle.setForeground(PANEL_GRAY);
				return cellStyle;
			case 1:
				cellStyle.setBackground(Color.BLACK);
				cellStyle.setForeground(Color.YELLOW);
				return cellStyle;
			case 2:
				if (!fill) {
					cellStyle.setText("");
				}
				if (fill) {
					cellStyle.setBackground(Color.BLUE);
				}
				return cellStyle;
			case 3:
				cellStyle.setBackground(Color.RED);
				if (!creditRating.isFlagged()) {
					cellStyle.setForeground(PANEL_GRAY);
				}
				return cellStyle;
		}
		return cellStyle;
	}

	@Override
	public String toString() {
		return this.text;
	}

}
