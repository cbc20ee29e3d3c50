/*
 * Draws a diagram Element as a fixed-colour box showing its name, with the bindings appended after
 * a separator when present. The constructor sizes the Placement from the font and the text.
 * refresh paints the box at its position minus the view's scroll offset, and draw outlines it at
 * the drag position while it is being moved.
 */
package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

class NoteBox extends Drawable {
	
	
	private static final Color fillColor;
	static { fillColor = new Color(0x73C2FB); }
	
	private static final String separator;
	static {
		// decodes the separator text
		char[] part = "".toCharArray();
		int x = 0;
		if (part.length > 0) do {
			int key;
			switch(x % 7) {
				case 0: key = 44; break;
				case 1: key = 73; break;
				case 2: key = 124; break;
				case 3: key = 22; break;
				case 4: key = 82; break;
				case 5: key = 81; break;
				default: key = 82; break;
			}
			part[x] ^= 58 ^ key;
			x++;
		} while(x < part.length);
		separator = new String(part).intern();
	}
	
	private final int padding = 10;
	private final Element source;
	private String text;
	
	
	NoteBox(Element diagramObject, BaseGraphPanel panel, Placement p) {
		super(panel, p); text = diagramObject.getName();
		source = diagramObject;
		// The width below is measured after the bindings are appended, so the box fits the whole
		// text.
		if(diagramObject.getBindings() != null) { text += separator + diagramObject.getBindings(); }
		Font font = Metrics.getFont();
		FontMetrics mg = panel.getFontMetrics(font);
		// The height scales with font size: 25 pixels at size 12, 50 at size 24.
		p.setHeight(25 * font.getSize() / 12);
		p.setWidth(Math.max(80, 20 + mg.stringWidth(text)));
		
	}
	
	@Override
	void moveTo(int ui, int slave) { bounds.setPosition(ui, slave); }
	
	
	@Override
	void refresh() {
		Font font = Metrics.getFont();
		FontMetrics mg = view.getFontMetrics(font);
		
		int left = bounds.getX()-view.getOffsetX();
		int top = bounds.getY()-view.getOffsetY();
		view.drawBox(left, top, bounds.getWidth(), bounds.getHeight(), Color.BLACK, fillColor);
		// Baseline offset that centres the text vertically: a height of 25 and an ascent of 11
		// give 18.
		int y = (bounds.getHeight() + mg.getAscent()) / 2;
		view.drawText(text, left + padding, top + y);
	}
	
	
	@Override
	void draw(Graphics2D g) {
		g.drawRect(dragX-view.getOffsetX(), dragY-view.getOffsetY(), bounds.getWidth(), bounds.getHeight());
	}
	
	
	
	public String toString() { return text; }
	
	
	public Element getSource() { return source; }
}
