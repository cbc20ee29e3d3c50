/*
 * A mutable holder for a position, a size and a colour, changed through individual setters or
 * paired ones. The copy constructor copies all five fields, with the Color reference shared, which
 * is harmless since Color is immutable. The no-argument constructor leaves every number at zero
 * and the colour null, and the two-int constructor sets only the position. toString formats only x
 * and y, not the size.
 */
package app.tree;

import java.awt.Color;

public class Placement {
	private int x;

	private int y;

	private Color color;

	private int width;

	private int height;

	public Placement() {
	}

	public Placement(Placement other) {
		x = other.x;
		y = other.y;
		color = other.color;
		width = other.width;
		height = other.height;
	}

	public Placement(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return String.format(toStringFormat, x, y);
	}

	private static final String toStringFormat;

	// Decodes the encoded format string.
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			chars[index] ^= (28 ^ (index % 7 == 0 ? 54
					: index % 7 == 1 ? 115
							: index % 7 == 2 ? 80 : index % 7 == 3 ? 37 : index % 7 == 4 ? 7 : index % 7 == 5 ? 56
									: 44));
			++index;
		} while (index < chars.length);
		toStringFormat = new String(chars).intern();
	}
}
