package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FigureTest {
	// LegendRenderer draws a colour swatch of a series as a rectangle and turns it into an image.
	@Test
	void aFilledRectangleFillsTheImageItIsRenderedTo() {
		Canvas canvas = new Canvas();
		canvas.fillRect(Color.RED, 0.0, 0.0, 16, 10.0);
		BufferedImage image = canvas.toImage(16, 10.0);
		assertEquals(16, image.getWidth());
		// The centre of a 16 by 10 image lies inside the filled rectangle.
		assertEquals(Color.RED.getRGB(), image.getRGB(8, 5));
	}

	// Charts place their labels by a compass point; the drawing grows to hold each text, so the image shows it.
	@Test
	void aTextWidensTheDrawingToHoldIt() {
		Canvas canvas = new Canvas();
		canvas.drawLine(1.0, Color.BLUE, 0.0, 0.0, 10.0, 0.0);
		// The text is anchored north-west at the origin, which the drawing has to grow to hold.
		canvas.drawText("Threats", javax.swing.SwingConstants.NORTH_WEST, 0.0, 0.0);
		BufferedImage image = canvas.toImage(200, 100.0);
		boolean inked = false;
		for (int x = 0; x < 200 && !inked; x++) {
			for (int y = 0; y < 100 && !inked; y++) {
				// A pixel counts as ink only if it is black and not transparent, so the empty
				// background does not count.
				inked = (image.getRGB(x, y) & 0xFFFFFF) == 0 && (image.getRGB(x, y) >>> 24) != 0;
			}
		}
		assertTrue(inked);
	}
}
