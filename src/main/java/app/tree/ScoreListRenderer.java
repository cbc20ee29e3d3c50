/*
 * Renders each Node in a JList as one line of text built from scoreFormat, with the item's score
 * first and its string second. It uses the list's selection colors for selected items and the
 * list's normal colors otherwise.
 */
package app.tree;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each list item together with its score.
 *
 */
class ScoreListRenderer extends JLabel implements ListCellRenderer<Node> {

	/**
	 * Supplies the score for each item on every render; no score is cached.
	 */
	private final Scorer scorer;

	ScoreListRenderer(final Scorer scorer){
		this.scorer = scorer;
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Node> list, Node item, int index, boolean isSelected, boolean cellHasFocus){

		final String path = Node.getCurrentPath();
		final double score = this.scorer.scoreOf(item);
		// The format receives the score as a double, followed by the item's toString text.
		setText(String.format(scoreFormat, score, item.toString()));

		// Selection colors stay only when the current path is null; otherwise execution falls
		// through and the normal list colors replace them.
		if(isSelected){
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			if(path == null){
				return this;
			}
		}

		setBackground(list.getBackground());
		setForeground(list.getForeground());
		return this;
	}

	private static final String scoreFormat;

	// Decoded once when the class loads
	static {
		// Each character is XORed with 6 ^ mask, where mask cycles through seven values by index
		// modulo 7, and the result is interned as the format.
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			final int mask;
			switch(index % 7){
				case 0: mask = 2; break;
				case 1: mask = 50; break;
				case 2: mask = 86; break;
				case 3: mask = 107; break;
				case 4: mask = 36; break;
				case 5: mask = 31; break;
				default: mask = 116; break;
			}
			chars[index] = (char)(chars[index] ^ (6 ^ mask));
			index++;
		} while(index < chars.length);
		scoreFormat = new String(chars).intern();
	}
}
