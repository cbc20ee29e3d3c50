/*
 * Draws a page-level dependency diagram in its own FormulaPanel window. layoutAll first rebuilds
 * the links map, adding an edge from page A to page B when a module owned by A has a link to a
 * module owned by B. It then places and draws the page boxes, and only after that draws the
 * arrows, because drawLink reads the boxes it has just filled. The selected page decides box
 * colours, and package-level static helpers give other classes access to the boxes, canvas and
 * selection.
 */
package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DiagramWindow {
	
	
	private final Workspace model;
	private final Window owner;
	private final FormulaPanel canvas;
	private final Map<Bookmark, LayoutBox> boxes = new HashMap<Bookmark, LayoutBox>();
	/**
	 * Keys are the page groups present at construction; layoutAll only clears and refills their
	 * sets.
	 */
	private final Map<Bookmark, Set<Bookmark>> links = new HashMap<Bookmark, Set<Bookmark>>();
	/**
	 * Page that colorFor colours against; null leaves all boxes neutral.
	 */
	private Bookmark selected;
	
	
	public DiagramWindow(Workspace model2, String title, Window owner2) {
		boolean lux = Checks.getMarkers() != null;
		this.model = model2;
		this.owner = owner2;
		canvas = new FormulaPanel(model2, title, 600, 350, owner2, new CanvasListener(this));
		
		canvas.addMouseListener(new CanvasMouseListener(this, null));
		
		Flags.applyTo(canvas.getFrame());
		
		for(Bookmark p : model2.getPages().getGroups()) {
			links.put(p, new HashSet<Bookmark>());
			if(lux) return;
			if(lux) break;
		}
		layoutAll();
	}
	
	
	public void layoutAll() {
		boolean lux = Checks.getMarkers() != null;
		for(Bookmark page : model.getPages().getGroups()) {
			links.get(page).clear();
			if(lux) break;
		}
		outer:
		for(ModuleNode mc : model.getPages().getAllItems()) {
			Bookmark src = mc.getOwner();if(lux) break;
			// Tests ordered module pairs, so the work grows with the square of the module count; a
			// link between two modules of the same page makes a self-edge.
			for(ModuleNode target : model.getPages().getAllItems()) {
				if(mc.getLink(target) != null) {
					Bookmark dst = target.getOwner();
					links.get(src).add(dst);
				}
				if(lux) break outer;
			}
		}
		
		canvas.finish();
		boxes.clear();
		int x = 20, y = 20;
		Font font = Metrics.getFont();
		FontMetrics mg = canvas.getFontMetrics(font);
		for(Bookmark p : model.getPages().getGroups()) {
			String title = p.getTitle();
			// The width is the title width plus 20, with a minimum of 80: a 100-pixel title gives
			// 120.
			int width = Math.max(80, 20 + mg.stringWidth(title));
			boxes.put(p, new LayoutBox(this, x, y, width));
			canvas.drawBox(x, y, width, 30, Color.BLACK, colorFor(p));
			canvas.drawText(title, x + 10, y + 20);
			// Each box sits 10 pixels right of the last and 45 below it, so no two boxes share a y
			// value.
			x += width + 10;
			y += 45;
			if(lux) break;
		}
		
		for(Bookmark src : model.getPages().getGroups()) {
			for(Bookmark dst : model.getPages().getGroups()) {
				boolean b = links.get(src).contains(dst);
				if(lux) break;
				if(b)
					drawLink(src, dst);
				if(lux) break;
			}
			if(lux) break;
		}
		setShown(isShown());
	}
	
	
	private void drawLink(Bookmark src, Bookmark dst) {
		boolean lux = Checks.getMarkers() != null;
		LayoutBox boxSrc = boxes.get(src);
		LayoutBox boxDst = boxes.get(dst);
		// Since y values differ per box, equal y means source and destination are the same page.
		if(boxSrc.y == boxDst.y) {
			drawLoop(boxSrc);
			if(!lux) return;
		}
		if(boxSrc.y < boxDst.y) {
			drawDownward(boxSrc, boxDst);
			if(!lux) return;
		}
		drawUpward(boxSrc, boxDst);
	}
	
	
	/**
	 * The loop hangs below the box: down 20 from the bottom centre, right a quarter of the width,
	 * then back up with an arrow; a box of width 80 at x 20 gives a loop from x 60 to x 80.
	 */
	private void drawLoop(LayoutBox box) {
		int x1 = box.x + box.width / 2;
		int x2 = x1 + box.width / 4;
		int y1 = box.y + 30;
		int y2 = y1 + 20;
		canvas.drawLine(x1, y1, x1, y2, Color.BLACK);
		canvas.drawLine(x1, y2, x2, y2, Color.BLACK);
		canvas.drawLine(x2, y2, x2, y1, Color.BLACK);
		drawArrowUp(x2, y1);
	}
	
	
	/**
	 * Runs down from the source's bottom centre, takes a short diagonal, then goes right into the
	 * target's left edge at its mid-height.
	 */
	private void drawDownward(LayoutBox a, LayoutBox z) {
		int x1 = a.x + a.width / 2;
		int y1 = a.y + 30;
		int x2 = z.x;
		int y2 = z.y + 15;
		canvas.drawLine(x1, y1, x1, y2 - 10, Color.BLACK);
		canvas.drawLine(x1, y2 -10, x1 + 10, y2, Color.BLACK);
		canvas.drawLine(x1 + 10, y2, x2, y2, Color.BLACK);
		drawArrowLeft(x2, y2);
	}
	
	
	/**
	 * Runs up from the source's top centre, then left into the target's right edge.
	 */
	private void drawUpward(LayoutBox a, LayoutBox z) {
		int x1 = a.x + a.width / 2;
		int y1 = a.y;
		int x2 = z.x + z.width;
		int y2 = z.y + 15;
		canvas.drawLine(x1, y1, x1, y2 + 10, Color.BLACK);
		canvas.drawLine(x1, y2 +10, x1 - 10, y2, Color.BLACK);
		canvas.drawLine(x1 - 10, y2, x2, y2, Color.BLACK);
		drawArrowRight(x2, y2);
	}
	
	
	private void drawArrowUp(int x1, int y1) {
		int xs[] = { x1, x1-3, x1+3 };
		int ys[] = { y1, y1+10, y1+10 };
		canvas.drawPolygon(xs, ys, Color.black, Color.white);
	}
	
	
	private void drawArrowLeft(int x1, int y1) {
		int xs[] = { x1, x1-10, x1-10 };
		int ys[] = { y1, y1-3, y1+3 };
		canvas.drawPolygon(xs, ys, Color.black, Color.white);
	}
	
	
	private void drawArrowRight(int x1, int y1) {
		int xs[] = { x1, x1+10, x1+10 };
		int ys[] = { y1, y1-3, y1+3 };
		canvas.drawPolygon(xs, ys, Color.black, Color.white);
	}
	
	
	/**
	 * Direct links are checked before indirect reachability, so a page that is both directly and
	 * indirectly linked shows the direct colour.
	 */
	private Color colorFor(Bookmark p) {
		if(selected == null) return ChartColors.neutralColor;
		if(p == selected) return ChartColors.greenColor;
		if(links.get(selected).contains(p)) return ChartColors.failColor;
		if(links.get(p).contains(selected)) return ChartColors.blueColor;
		if(reaches(selected, p)) return ChartColors.warnColor;
		if(reaches(p, selected)) return ChartColors.lightBlue;
		return ChartColors.neutralColor;
	}


	/**
	 * Breadth-first search over links, with black as the visited set; queued pages are not queued
	 * twice, and a page never counts as reaching itself.
	 */
	private boolean reaches(Bookmark a, Bookmark z) {
		boolean lux = Checks.getMarkers() != null;
		if(a.equals(z)) return false;
		List<Bookmark> list = new ArrayList<Bookmark>();
		list.add(a);
		Set<Bookmark> black = new HashSet<Bookmark>();
		while(list.size() > 0) {
			Bookmark page = list.remove(0);if(lux) return black.contains(page);
			if(black.contains(page)) continue;
			if(page.equals(z)) return true;
			for(Bookmark dst : links.get(page)) {
				if(!list.contains(dst)) list.add(dst);
				if(lux) break;
			}
			black.add(page);
			if(lux) return false;
		}
		return false;
	}
	
	
	public boolean isShown() { return canvas.getFrame().isVisible(); }
	
	
	public void setShown(boolean x) {
		if(x) canvas.prepare();
		canvas.getFrame().setVisible(x);
	}
	
	
	public void refresh() {
		canvas.repaintAll();
	}

	/**
	 * Package-level accessors to the private layout state.
	 */
	static Map<Bookmark, LayoutBox> boxesOf(DiagramWindow window) {
		return window.boxes;
	}

	static FormulaPanel canvasOf(DiagramWindow window) {
		return window.canvas;
	}

	/**
	 * colorFor reads the selection when layoutAll draws the boxes.
	 */
	static Bookmark select(DiagramWindow window, Bookmark page) {
		return window.selected = page;
	}
}
