/*
 * Holds layout settings for one kind of text element: four margins, padding, a size, a single fill
 * character and a TokenFlags style. Six shared presets are built once in the static block. Only
 * the right margin, the top margin and the fill have setters. A change made through them to a
 * preset is seen by every user of that preset, so callers wanting a variant should start from the
 * copy constructor.
 */
package app.tree;

public class Glyph {
	public static final Glyph TEXT_PLAIN;
	public static final Glyph TEXT_BREAK;
	public static final Glyph TEXT_HALF;
	public static final Glyph TEXT_ALT;
	public static final Glyph TEXT_ITALIC;
	public static final Glyph TEXT_OTHER;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private int padding;
	private int size;
	private char fill;
	private TokenFlags style;

	public Glyph(int leftMargin, int rightMargin, int topMargin, int bottomMargin, int padding, int size, char fill, TokenFlags style) {
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.padding = padding;
		this.size = size;
		this.fill = fill;
		this.style = style;
	}

	/**
	 * The copy gets its own TokenFlags object built from the source's style rather than sharing
	 * the same instance.
	 */
	public Glyph(Glyph other) {
		this.leftMargin = other.leftMargin;
		this.rightMargin = other.rightMargin;
		this.topMargin = other.topMargin;
		this.bottomMargin = other.bottomMargin;
		this.padding = other.padding;
		this.size = other.size;
		this.fill = other.fill;
		this.style = new TokenFlags(other.style);
	}

	public TokenFlags getStyle() {
		return this.style;
	}

	public int getLeftMargin() {
		return this.leftMargin;
	}

	public int getRightMargin() {
		return this.rightMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public int getTopMargin() {
		return this.topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public int getBottomMargin() {
		return this.bottomMargin;
	}

	public int getPadding() {
		return this.padding;
	}

	public int getSize() {
		return this.size;
	}

	public char getFill() {
		return this.fill;
	}

	public void setFill(char fill) {
		this.fill = fill;
	}

	static {
		// TEXT_PLAIN is the only preset with a nonzero size (120) and a zero left margin; the
		// others vary only the left margin, the fill character and the style.
		TEXT_PLAIN = new Glyph(0, 0, 0, 0, 0, 120, 'l', TokenFlags.DEFAULT);
		TEXT_BREAK = new Glyph(34, 0, 0, 0, 0, 0, 'l', TokenFlags.DEFAULT);
		TEXT_HALF = new Glyph(12, 0, 0, 0, 0, 0, 'l', TokenFlags.UPPER_LOWER);
		TEXT_ALT = new Glyph(13, 0, 0, 0, 0, 0, 'l', TokenFlags.DEFAULT);
		TEXT_ITALIC = new Glyph(12, 0, 0, 0, 0, 0, 'c', TokenFlags.UPPER_LOWER);
		TEXT_OTHER = new Glyph(13, 0, 0, 0, 0, 0, 'c', TokenFlags.DEFAULT);
	}
}
