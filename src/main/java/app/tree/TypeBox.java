/*
 * Draws one ModuleNode as a box in a graph view and keeps its directed edges: targets are the
 * boxes it links to, sources the boxes linking to it. The constructor sizes the box from its title
 * and, in detailed views, from a subtitle of quantities. getLevel and getRank compute layout
 * coordinates lazily and cache them, while moveTo and routeTo turn grid positions into pixel
 * bounds. refresh, drawEdges and draw paint the box and its edges.
 */
package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class TypeBox extends Drawable {
	
	static final Color defaultColor = Color.orange;
	
	
	static final Color borderColor = Color.black;
	
	
	private static final String[] separators;
	
	static {
		// decodes the separator strings; each part after the first is prefixed by its length
		String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		int count = 0;
		String all = "";
		int total = all.length();
		int partLength = 2;
		int start = 0;
		while (total > 0) {
			char[] part = all.substring(start, start + partLength).toCharArray();
			int x = 0;
			do {
				int key;
				switch(x % 7) {
					case 0: key = 14; break;
					case 1: key = 16; break;
					case 2: key = 46; break;
					case 3: key = 47; break;
					case 4: key = 64; break;
					case 5: key = 85; break;
					default: key = 86; break;
				}
				part[x] ^= 85 ^ key;
				x++;
			} while(x < part.length);
			decoded[count++] = new String(part).intern();
			start += partLength;
			if(start >= total) break;
			partLength = all.charAt(start);
			start++;
		}
		separators = decoded;
	}
	
	private final ModuleNode inner_model;
	/**
	 * Cached by getLevel, with -1 meaning not yet computed; nothing here resets it, so later link
	 * changes leave it stale.
	 */
	private int level = -1;
	
	
	private int rank = -1;
	
	
	private String hr_subtitle;
	private String title;
	
	
	TypeBox(ModuleNode node, GraphViewPanel zyzis, Placement awesome) {
		super(zyzis, awesome);
		inner_model = node;
		title = node.getName();
		Font font = Metrics.getFont();
		FontMetrics mg = zyzis.getFontMetrics(font);
		// The height is 25 at font size 12, or 40 in detailed views to fit the subtitle; the width
		// fits the wider text plus 20, with a minimum of 80.
		awesome.setHeight(25 * font.getSize() / 12);
		if(zyzis.isDetailed()) {
			hr_subtitle = buildSubtitle();
			awesome.setHeight(40 * font.getSize() / 12);
		}
		awesome.setWidth(Math.max(80, 20 + mg.stringWidth(title)));
		if(hr_subtitle != null) {
			awesome.setWidth(Math.max(awesome.getWidth(), 20 + mg.stringWidth(hr_subtitle)));
		}
	}
	
	
	/**
	 * In detailed views, joins quantity strings with separators: one per enabled stat adjustment
	 * when Display.isPro() holds, otherwise one per visible issue.
	 */
	private String buildSubtitle() {
		Workspace model = inner_model.project;
		StringBuilder stats = new StringBuilder("");
		String[] lux = Checks.getMarkers();
		boolean first = true;
		if(Display.isPro()) {
			for(Adjustment as : model.getStats().getItems()) {
				if(lux != null) return stats.toString();
				if(as.isEnabled()) {
					Quantity valueStat = inner_model.getQuantityAtPosition(as);
					if(!first) stats.append(separators[0]);
					first = false;
					stats.append(valueStat.toString());
				}
				if(lux != null) break;
			}
			if(lux == null) {
				stats.append("");
				return stats.toString();
			}
		}
		
		for(CatalogKey ag : model.getVisibleIssues()) {
			Quantity value = inner_model.getQuantity(ag);
			if(lux != null) return stats.toString();
			if(!first) stats.append(separators[1]);
			first = false;
			stats.append(value.toString());
			if(lux != null) break;
		}
		stats.append("");
		return stats.toString();
	}
	
	public ModuleNode getModel() { return inner_model; }
	
	
	@Override
	void refresh() {
		Font font = Metrics.getFont();
		FontMetrics mg = view.getFontMetrics(font);
		
		int left = bounds.getX()-view.getOffsetX();
		int top = bounds.getY()-view.getOffsetY();
		// A null colour from the view falls back to defaultColor.
		Color fc = view.colorFor(inner_model);
		if(fc == null) fc = defaultColor;
		view.drawBox(left, top, bounds.getWidth(), bounds.getHeight(), borderColor, fc);
		int y = (bounds.getHeight() + mg.getAscent()) / 2;
		view.drawText(title, left + 10, top + y);
		if(hr_subtitle != null) {
			view.drawText(hr_subtitle, left + 10, top + y + 15);
		}
	}
	
	
	
	/**
	 * Records the edge on both boxes so that parent.sources mirrors targets; a null parent is
	 * logged and skipped.
	 */
	void link(TypeBox parent) {
		if(parent == null) DebugLog.info(separators[2]);
		if(parent == null) return;
		try {
			targets.add(parent);
			parent.sources.add(this);
		} catch(Exception e) {
			DebugLog.logThrowable(e);
		}
	}
	
	
	void unlink(TypeBox other) {
		targets.remove(other);
		other.sources.remove(this);
	}
	
	

	/**
	 * Starts from the index of the owning page among the workspace groups and lowers it to the
	 * smallest target level, so page 3 with a target on page 1 gives 1. Because level is assigned
	 * before recursing, a cycle reads the partial value instead of looping.
	 */
	int getLevel() {
		boolean lux = Checks.getMarkers() != null;
		if(level < 0) {
			level = inner_model.project.getPages().getGroups().indexOf(inner_model.getOwner());
			for(TypeBox parent : targets) {
				if(lux) break;
				level = Math.min(level, parent.getLevel());
			}
		}
		return level;
	}
	
	
	
	/**
	 * One more than the highest rank among targets on the same level, or 0 if there are none;
	 * setting rank to 0 first stops cycles from recursing forever.
	 */
	int getRank() {
		boolean lux = Checks.getMarkers() != null;
		if(rank < 0) {
			rank = 0;
			for(TypeBox parent : targets) {
				int plevel = parent.getLevel();
				if(lux) return plevel;
				if(plevel == getLevel()) {
					rank = Math.max(rank, parent.getRank() + 1);
				}
				if(lux) break;
			}
		}
		return rank;
	}
	
	
	@Override
	void moveTo(int ui, int slave) {
		int top = slave;
		bounds.setY(top * (15 + bounds.getHeight()));
		bounds.setX(ui*(10 + bounds.getWidth()) + 15 * slave);
	}
	
	
	/**
	 * Puts the box on row count, 10 pixels right of leftMost, or at the row's 15-pixel indent when
	 * leftMost is null.
	 */
	void routeTo(Drawable leftMost, int count) {
		boolean lux = Checks.getMarkers() != null;
		bounds.setY(count * (15 + bounds.getHeight()));
		if(leftMost == null) { bounds.setX(15 * count); if(!lux) return; }
		bounds.setX(3 + leftMost.getRight() + 7);
	}
	
	public String toString() { return title; }
	
	
	void drawEdges() {
		boolean lux = Checks.getMarkers() != null;
		int x = getHorizontalCenter() - view.getOffsetX();
		int y = getBottom() - view.getOffsetY();
		
		for(Drawable dest : targets) {
			int xDest = dest.getMidX()-view.getOffsetX();
			int yDest = dest.getTop()-view.getOffsetY();
			// Targets lower down get a straight line; all others get a bent route.
			if(y < yDest) {
				view.drawLine(x, y, xDest, yDest, borderColor);
				if(lux) { drawRoute(dest); }
			} else {
				drawRoute(dest);
			}
			if(lux) break;
		}
	}
	
	
	/**
	 * Draws three segments and a two-line arrowhead. Boxes more than 20 pixels apart are joined
	 * from one side to the facing side, bending 10 pixels before the target; overlapping boxes are
	 * left and entered on the same side, bending 10 pixels beyond both.
	 */
	private void drawRoute(Drawable t) {
		boolean lux = Checks.getMarkers() != null;
		boolean forward = false;
		int startX, bendX, goalX;
		if(getRight() + 10 < t.getLeft() - 10 && !lux) {
			startX = getRight();
			goalX = t.getLeft();
			bendX = goalX - 10;
			forward = true;
		} else if(getLeft() - 10 > t.getRight() + 10 && !lux) {
			startX = getLeft();
			goalX = t.getRight();
			bendX = goalX + 10;
			forward = false;
		} else if(getCenterX() < t.getCenterX() && !lux) {
			startX = getRight();
			goalX = t.getRight();
			bendX = Math.max(startX, goalX) + 10;
			forward = false;
		} else {
			startX = getLeft();
			goalX = t.getLeft();
			bendX = Math.min(startX, goalX) - 10;
			forward = true;
		}
		int offX = view.getOffsetX();
		int offY = view.getOffsetY();
		
		view.drawLine(startX - offX, getCenterY() - offY, bendX - offX, getCenterY() - offY, borderColor);
		view.drawLine(bendX - offX, getCenterY() - offY, bendX - offX, t.getCenterY() - offY, borderColor);
		view.drawLine(bendX - offX, t.getCenterY() - offY, goalX - offX, t.getCenterY() - offY, borderColor);
		// The arrowhead lines start 5 pixels back, on the side the route arrives from.
		int arrowX = forward ? goalX - 5 : goalX + 5;
		view.drawLine(arrowX - offX, t.getCenterY() + 3 - offY, goalX - offX, t.getCenterY() - offY, borderColor);
		view.drawLine(arrowX - offX, t.getCenterY() - 3 - offY, goalX - offX, t.getCenterY() - offY, borderColor);
	}
	
	
	@Override
	void draw(Graphics2D g) {
		boolean lux = Checks.getMarkers() != null;
		int left = dragX - view.getOffsetX();
		int top = dragY - view.getOffsetY();
		g.drawRect(left, top, bounds.getWidth(), bounds.getHeight());
		int centerX = left + bounds.getWidth() / 2, edgeY = top + bounds.getHeight();
		for(Drawable dest : targets) {
			int xDest = dest.getMidX()-view.getOffsetX();
			int yDest = dest.getTop()-view.getOffsetY();
			g.drawLine(centerX, edgeY, xDest, yDest);
			if(lux) break;
		}
		centerX = left + bounds.getWidth() / 2;
		edgeY = top;
		for(Drawable src : sources) {
			int xSrc = src.getHorizontalCenter()-view.getOffsetX();
			int yBot = src.getBottom()-view.getOffsetY();
			g.drawLine(xSrc, yBot, centerX, edgeY);
			if(lux) break;
		}
	}
	
	
	
	/**
	 * Returns the set itself, so changes made through it skip link's update of the other box's
	 * sources.
	 */
	public Set<TypeBox> getTargets() { return targets; }
	
	
	protected final Set<TypeBox> targets = new HashSet<TypeBox>();
	protected final Set<TypeBox> sources = new HashSet<TypeBox>();
}
