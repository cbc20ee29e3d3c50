package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GraphShapesTest {
	// LayoutNode2 draws a module as a labelled box; the graph panel hit-tests its boxes in zoomed coordinates.
	@Test
	void aBoxIsHitWhereItIsShownAtTheZoom() {
		Checks canvas = new Checks(100, 100);
		Object module = new Object();
		canvas.drawNode(50, 50, 20, 10, "m", Color.BLACK, Color.RED, module);
		// The zoom is set after drawing; the hit test scales the box, not the click.
		canvas.zoom = 2.0;
		LabeledBox box = canvas.boxes.get(module);
		// At zoom 2 the box drawn at (50, 50) is hit at (100, 100), and the unscaled point misses.
		assertTrue(box.contains(100, 100));
		assertFalse(box.contains(50, 50));
	}

	// The panel paints the boxes and lines that the views drew, scaled by the zoom, and takes their size.
	@Test
	void drawnShapesArePaintedAtTheZoom() {
		Checks canvas = new Checks(10, 10);
		// A null border colour is accepted.
		canvas.drawNode(20, 20, 20, 20, "", null, Color.RED, "a");
		canvas.drawLine(0, 60, 60, 60, Color.BLUE);
		canvas.zoom = 2.0;
		canvas.refreshView();
		// The preferred size follows the drawing at zoom 2.
		assertEquals(122, canvas.getPreferredSize().width);
		canvas.setSize(canvas.getPreferredSize());
		BufferedImage image = new BufferedImage(130, 130, BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		// (40, 40) lies inside the red box once the box is scaled by 2.
		assertEquals(Color.RED.getRGB(), image.getRGB(40, 40));
		// (10, 70) lies outside every shape, so it shows the white background.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(10, 70));
	}
}
