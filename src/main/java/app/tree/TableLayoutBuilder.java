package app.tree;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

public class TableLayoutBuilder {


	public TableLayoutBuilder(int col) {
		this(new JPanel(), col);
	}


	public TableLayoutBuilder(int td, int col) {
		this(new JPanel(), td, col);
	}

	/**
	 * Uses the given panel, starting with no rows.
	 *
	 * @param p the panel to lay out
	 * @param col the number of columns
	 */
	public TableLayoutBuilder(JPanel p, int col) {
		this(p, 0, col);
	}

	public TableLayoutBuilder(JPanel panel, int td, int col) {
		this.panel = panel;

		double[] x = new double[col];
		Arrays.fill(x, -2);
		double[] y = new double[td];
		Arrays.fill(y, -2);
		layout = new TableLayout(x, y);
		String[] specs = new String[col];
		Arrays.fill(specs, messages[3]);
		parseSpecs(specs);
		panel.setLayout(layout);
	}

	public JPanel getPanel() {
		return panel;
	}

	public void setColumnSize(int col) {
		layout.setHGap(col);
	}

	public void setColumnAndRowSize(int col, int row) {
		layout.setHGap(col);
		layout.setVGap(row);
	}

	/**
	 * Sets the alignments of the columns. The first char of each spec is the
	 * horizontal alignment ('c', 'f', 'l' or 'r'), the second char the vertical
	 * alignment ('b', 'c', 'f' or 't'). The last spec is used for all remaining columns. A spec without the char
	 * keeps the default, full and top.
	 *
	 * @param spec the column specs
	 */
	public void parseSpecs(String... spec) {
		columnTypes = new char[layout.getNumColumn()];
		rowTypes = new char[layout.getNumColumn()];

		Arrays.fill(columnTypes, 'f');
		Arrays.fill(rowTypes, 't');
		try {
			for (int i = 0; i < columnTypes.length; i++) {
				String s = spec[Math.min(i, spec.length - 1)];
				char ctype = s.isEmpty() ? columnTypes[i] : s.charAt(0);
				switch (ctype) {
					case 'f':
					case 'l':
					case 'c':
					case 'r':
						columnTypes[i] = ctype;
						break;
					default:
						throw new IllegalArgumentException(messages[2] + ctype);
				}
				char rtype = s.length() < 2 ? rowTypes[i] : s.charAt(1);
				switch (rtype) {
					case 'f':
					case 'c':
					case 't':
					case 'b':
						rowTypes[i] = rtype;
						break;
					default:
						throw new IllegalArgumentException(messages[0] + rtype);
				}
			}
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(messages[1] + Arrays.toString(spec));
		}
	}

	public void nextRow() {
		r++;
		column = 0;
	}

	private final TableLayout layout;
	private char[] columnTypes; // horizontal alignment per column
	private char[] rowTypes; // vertical alignment per column
	private int r;
	private int column;
	private final JPanel panel;

	/**
	 * Adds the component to the next cell of the current row, adding the row to the layout if needed.
	 *
	 * @param jpanel the component to add
	 */
	public void addComponent(Component jpanel) {
		if (r >= layout.getNumRow()) {
			layout.insertRow(r, -2);
		}

		String place = String.format(messages[4], column, r, columnTypes[column], rowTypes[column]);
		panel.add(jpanel, place.isEmpty() ? new TableLayoutConstraints(column, r, column, r, "lcfr".indexOf(columnTypes[column]), "tcfb".indexOf(rowTypes[column])) : place);
		column++;
	}

	public JLabel addLabel(String s) {
		JLabel caption = new JLabel(s);
		addComponent(caption);
		return caption;
	}
	public JLabel addAlignedLabel(String s, int align) {
		JLabel caption = new JLabel(s,align);
		addComponent(caption);
		return caption;
	}

	private static final String[] messages;

	static {
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = unpack("", 25, 106, decoded, 0);
		unpack("", 2, 108, decoded, count);
		messages = decoded;
	}

	// Splits an obfuscated blob into length-prefixed chunks and decodes each one
	private static int unpack(String blob, int firstLength, int seed, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (blob.length() > 0) {
			out[index++] = decode(blob.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= blob.length()) {
				return index;
			}
			length = blob.charAt(pos);
			pos++;
		}
		return index;
	}

	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
