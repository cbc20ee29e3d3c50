/*
 * Plain record of a width, row count, level and three strings, with the width given in centimetres
 * and kept as whole points.
 */
package app.tree;

public class LengthSpec {
	final int points;
	final int rows;
	final int level;
	final String label;
	final String title;
	final String caption;

	public LengthSpec(double widthCm, int rows, int level, String label, String title, String caption) {
		// At 72 points per inch and 2.54 cm per inch, 2.54 cm becomes 72 points and 1 cm becomes
		// round(28.35) = 28.
		this.points = (int)Math.round(widthCm * 72.0D / 2.54D);
		this.rows = rows;
		this.level = level;
		this.label = label;
		this.title = title;
		this.caption = caption;
	}
}
