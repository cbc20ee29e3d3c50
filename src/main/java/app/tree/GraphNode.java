/*
 * Draws one ModuleNode as a labelled box in a GraphView and keeps the parent and child links and
 * the position used to draw connecting lines. The constructor sizes the given Placement from the
 * label's measured width and, when viewport.isDirty() is true, from a subtitle as well. Layout
 * code then positions nodes with placeBelow and moveBy in unscaled graph coordinates; the draw
 * methods subtract the viewport's minimum corner, while containsPoint and the drag preview also
 * apply the canvas zoom. getOrder and getDepth walk the child links recursively and cache their
 * results.
 */
package app.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Visual representation, parent/child links, and layout for a module being displayed in a graph
 */
class GraphNode
{
	/**
	 * @post an object capable of being visually manipulated and linked into a graph
	 */
	GraphNode(ModuleNode item, GraphView viewport, Placement bounds)
	{
		this.item = item;
		this.bounds = bounds;
		this.label = item.getName();

		// Any node needs a certain minimum width
		int minimumWidth = 80;
		// Only a provisional width; it is recomputed from the label below and never drops under
		// this minimum.
		if (bounds.getWidth() <= 0)
			bounds.setWidth(minimumWidth);

		// Give this node enough room to display the subtitle
		// beneath its name, and stash that value for later
		if (viewport.isDirty())
		{
			subtitle = buildSubtitle();
			
			int heightWithSubtitle = 40;
			bounds.setHeight(heightWithSubtitle);
		}
		else
		{
			int heightOnly = 25;
			bounds.setHeight(heightOnly);
		}

		this.viewport = viewport;
		this.canvas = viewport.getCanvas();

		this.children = new ArrayList<GraphNode>();
		this.parents = new ArrayList<GraphNode>();
		
		JComponent landscape = canvas.getComponent();
		// Measuring needs the component's Graphics, so the canvas component must be displayable
		// here; Component.getGraphics returns null otherwise and getFont would throw.
		Graphics2D context = (Graphics2D) landscape.getGraphics();
		Font font = context.getFont();
		FontRenderContext frc = context.getFontRenderContext();
		Rectangle2D bounds2 = font.getStringBounds(label, frc);
		
		int sideMargin = 20;
		
		// Compute this node's width
		double wide = Math.max(minimumWidth, bounds2.getWidth() + sideMargin);
		bounds.setWidth((int) wide);

		// If a subtitle was built, widen the node to show it
		if (subtitle != null)
		{
			bounds2 = font.getStringBounds(subtitle, frc);
			wide = Math.max(bounds.getWidth(), bounds2.getWidth() + sideMargin);
			bounds.setWidth((int) wide);
		}
	}

	private String buildSubtitle()
	{
		Workspace file = item.project;
		StringBuilder built = new StringBuilder("");
		boolean mayConcatenate = false;
		// Pro mode shows the displayed statistics, otherwise the filter values are shown
		boolean proFeatures = Display.isPro();
		if (proFeatures)
		{
			List<Adjustment> stats = file.getStats().getItems();
			for (Adjustment stat : stats)
			{
				if (stat.isEnabled())
				{
					Quantity value = item.getQuantityAtPosition(stat);
					// The flag puts a separator only between values, so values a, b and c become
					// a, separator, b, separator, c, with none before the first or after the last.
					if (mayConcatenate)
						built.append(SEPARATORS[1]);
					built.append(value.toString());
					mayConcatenate = true;
				}
			}
			
			built.append("");
			
			return built.toString();
		}
		
		// Outside Pro mode each visible issue adds a value, joined with the other separator; empty
		// lists give an empty subtitle.
		List<CatalogKey> filters = file.getVisibleIssues();
		for (CatalogKey filter : filters)
		{
			Quantity value = item.getQuantity(filter);
			if (mayConcatenate)
				built.append(SEPARATORS[0]);
			built.append(value.toString());
			mayConcatenate = true;
		}
		
		built.append("");
		
		return built.toString();
	}

	public ModuleNode getItem()
	{
		return item;
	}

	void addChild(GraphNode newChild)
	{
		// Links both ways so drawOutline can redraw lines to children and from parents while this
		// node is dragged.
		children.add(newChild);
		newChild.parents.add(this);
	}

	/**
	 * Layout method.
	 * 
	 * @post this item is placed on row level, to the right of neighbor if one is given
	 */
	void placeBelow(GraphNode neighbor, int level)
	{
		int nesting = 15;
		int spacing = 15;
		
		// Rows use this node's own height plus 15: at level 2 with height 25 the top is 2 * 40 =
		// 80, so rows line up only when nodes share a height.
		bounds.setY(level * (bounds.getHeight() + spacing));
		if (neighbor == null)
		{
			// The first node of a row is indented 15 per level, e.g. level 2 starts at x = 30;
			// later ones sit 10 right of their neighbor's right edge.
			bounds.setX(level * nesting);
			return;
		}

		int offset = 10;
		bounds.setX(neighbor.getRight() + offset);
	}

	void moveBy(int dx, int dy)
	{
		bounds.setX(bounds.getX() + dx);
		bounds.setY(bounds.getY() + dy);
	}

	int getCenterX()
	{
		return bounds.getX() + bounds.getWidth() / 2;
	}

	int getTop()
	{
		return bounds.getY();
	}

	int getLinkX()
	{
		return bounds.getX() + bounds.getWidth() / 2;
	}

	int getBottom()
	{
		return bounds.getY() + bounds.getHeight();
	}

	int getRight()
	{
		return bounds.getX() + bounds.getWidth();
	}

	int getLeft()
	{
		return bounds.getX();
	}

	/**
	 * Converts the box to screen coordinates before testing: with x 100, width 80, minX 20 and
	 * zoom 0.5 it spans 40 to 80. The comparisons are strict, so points on the border count as
	 * outside.
	 */
	boolean containsPoint(int x, int y)
	{
		double zoom = canvas.getZoom();
		double x1 = zoom * (bounds.getX() - viewport.getMinX());
		double x2 = zoom * (bounds.getX() + bounds.getWidth() - viewport.getMinX());
		double y1 = zoom * (bounds.getY() - viewport.getMinY());
		double y2 = zoom * (bounds.getY() + bounds.getHeight() - viewport.getMinY());
		
		return x1 < x && x < x2 && y1 < y && y < y2;
	}

	void draw()
	{
		int baseX = bounds.getX() - viewport.getMinX();
		int baseY = bounds.getY() - viewport.getMinY();
		
		// The viewport may give no color for this module, in which case the box is orange.
		Color fill = viewport.getColor(item);
		if (fill == null)
			fill = DEFAULT_FILL;
		
		canvas.drawBox(baseX, baseY, bounds.getWidth(), bounds.getHeight(), BORDER_COLOR, fill);
		
		int insetX = 10;
		int insetY = 15;
		canvas.drawText(label, baseX + insetX, baseY + insetY);
	}

	void drawChildLinks()
	{
		int x1 = getLinkX() - viewport.getMinX();
		int y1 = getBottom() - viewport.getMinY();
		for (GraphNode child : children)
		{
			int x2 = child.getCenterX() - viewport.getMinX();
			int y2 = child.getTop() - viewport.getMinY();

			canvas.drawLine(x1, y1, x2, y2, BORDER_COLOR);
		}
	}

	/**
	 * XOR mode makes a second drawing of the same outline erase it, so each call first redraws the
	 * previous outline at previewX and previewY to remove it, then draws the new one; the first
	 * call has nothing to erase. The XOR mode and scale are set on the passed Graphics itself, and
	 * deltaX and deltaY are in unscaled graph units.
	 */
	void drawDragPreview(Graphics surface, int deltaX, int deltaY)
	{
		Graphics2D context = (Graphics2D) surface;
		context.setXORMode(Color.white);

		double zoom = canvas.getZoom();
		context.scale(zoom, zoom);

		if (drawn)
			drawOutline(context);
		drawn = true;
		previewX = bounds.getX() + deltaX;
		previewY = bounds.getY() + deltaY;
		drawOutline(context);
	}

	private void drawOutline(Graphics2D context)
	{
		int x = previewX - viewport.getMinX();
		int y = previewY - viewport.getMinY();
		context.drawRect(x, y, bounds.getWidth(), bounds.getHeight());
		for (GraphNode child : children)
		{
			int midX = x + bounds.getWidth() / 2;
			int bottomY = y + bounds.getHeight();
			int childX = child.getCenterX() - viewport.getMinX();
			int childTopY = child.getTop() - viewport.getMinY();
			context.drawLine(midX, bottomY, childX, childTopY);
		}
		// Parent lines end at the moved box's top middle and child lines start at its bottom
		// middle, so links follow the outline while their other ends stay put.
		for (GraphNode parent : parents)
		{
			int linkX = parent.getLinkX() - viewport.getMinX();
			int linkY = parent.getBottom() - viewport.getMinY();
			int midTopX = x + bounds.getWidth() / 2;
			int topY = y;
			context.drawLine(linkX, linkY, midTopX, topY);
		}
	}

	/**
	 * @return The lowest page index of this node's module or of its descendants
	 */
	int getOrder()
	{
		// -1 marks an empty cache. With its own module on page 3 and children reporting 1 and 5,
		// the result is 1. If the owner is not in the page list, indexOf gives -1, the value stays
		// -1 and is recomputed on each call. The recursion assumes the child links form no cycle,
		// and a cached value does not reflect children added later.
		if (cachedOrder < 0)
		{
			Context2 pages = item.project.getPages();
			List<Bookmark> pageList = pages.getGroups();
			Bookmark owner = item.getOwner();
			
			cachedOrder = pageList.indexOf(owner);

			for (GraphNode child : children)
			{
				cachedOrder = Math.min(cachedOrder, child.getOrder());
			}
		}
		
		return cachedOrder;
	}

	/**
	 * @return The number of levels below this node through children of the same order, or zero if there are none
	 */
	int getDepth()
	{
		if (cachedDepth < 0)
		{
			int order = getOrder();
			
			cachedDepth = 0;
			// Only children of the same order count: with order 1, a child of order 1 and depth 0
			// gives 1, while a child of order 2 is ignored.
			for (GraphNode child : children)
			{
				if (child.getOrder() == order)
				{
					int childDepth = child.getDepth();
					cachedDepth = Math.max(cachedDepth, childDepth + 1);
				}
			}
		}
		
		return cachedDepth;
	}

	private final ModuleNode item;
	private final List<GraphNode> children;
	private final List<GraphNode> parents;
	private final Placement bounds;
	
	private final String label;
	private final FormulaPanel canvas;
	private final GraphView viewport;
	private String subtitle;
	
	private int previewX;
	private int previewY;
	
	private boolean drawn;
	
	private int cachedOrder = -1;
	private int cachedDepth = -1;
	
	private final int HORIZONTAL_GAP = 10;
	private final int VERTICAL_GAP = 20;
	/**
	 * SEPARATORS[0] joins filter values and SEPARATORS[1] joins statistics in buildSubtitle.
	 */
	private final static String[] SEPARATORS = unmaskTable("", 2, 2);
	private final static Color DEFAULT_FILL = Color.orange;
	private final static Color BORDER_COLOR = Color.black;
	
	/**
	 * Splits the packed constant into its length-prefixed parts and unmasks each of them
	 */
	private static String[] unmaskTable(String packed, int count, int firstLength)
	{
		String[] result = new String[count];
		Arrays.fill(result, "");
		int slot = 0;
		int length = packed.length();
		int chunkLength = firstLength;
		// Starting at -1 lets the increment at the loop top read the first part from index 0;
		// after each part the character at start gives the next part's length, and the next
		// increment steps past it. Slots with no part keep the value set by the fill.
		int start = -1;
		while (length > 0)
		{
			start++;
			result[slot++] = unmask(packed.substring(start, start + chunkLength).toCharArray());
			start += chunkLength;
			if (start >= length)
				return result;
			chunkLength = packed.charAt(start);
		}
		return result;
	}
	
	/** Reverses the XOR masking of an embedded string constant */
	private static String unmask(char[] chars)
	{
		int index = 0;
		do
		{
			int key;
			// The key repeats every seven characters; each character of the array, which the
			// caller gets fresh from toCharArray, is changed in place, and intern returns the
			// pooled copy.
			switch (index % 7)
			{
				case 0:
					key = 1;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 77;
					break;
				case 4:
					key = 83;
					break;
				case 5:
					key = 48;
					break;
				default:
					key = 54;
					break;
			}
			chars[index] = (char) (chars[index] ^ (14 ^ key));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
}
