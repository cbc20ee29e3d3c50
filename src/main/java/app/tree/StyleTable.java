/*
 * Keeps an ordered list of cell styles whose lookups do not throw. An index past the end gets a
 * new style built from the last entry, or a plain one when the list is empty.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StyleTable {

	private List<CellStyle2> styles = new ArrayList<CellStyle2>();

	public void add(CellStyle2 style) {
		styles.add(style);
	}

	public CellStyle2 get(int index) {
		try {
			return styles.get(index);
		} catch (Exception e) {
			try {
				return new CellStyle2(styles.get(styles.size()
						- 1));
			} catch (Exception ex) {
				return new CellStyle2(TextStyle.plain);
			}
		}
	}

	void setForeground(int index, Color color) {
		// Growing one slot past index leaves the next entry with the old colors. With two styles,
		// setForeground(4) appends copies at 2 through 5 and recolors only 4.
		ensureStyle(index + 1);
		CellStyle2 style = ensureStyle(index);
		style.foreground = color;
	}

	private CellStyle2 ensureStyle(int i) {
		TextUtil[] pool = TextStyle.getPool();
		// Each pass appends get(i), the fallback built from the current last entry, until index i
		// is stored.
		while(styles.size() <= i && pool != null) {
            styles.add(get(i));
       }
      return get(i);
	}
}
