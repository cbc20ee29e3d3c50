/*
 * Drives an OwnedFrame on the event thread: mouse events go straight to its head panel's first
 * listeners, which must move the frame by the drag distance, and a window-closing event must
 * dispose of the frame.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OwnedFrameTest {
	// The icon heading the window is its handle: pressing it (PressPointListener) and dragging (PanelDragListener)
	// moves the window by the drag; closing it (OwnedFrameCloseListener) disposes of it.
	@Test
	void draggingTheHeadMovesTheWindowAndClosingDisposesIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			OwnedFrame owned = new OwnedFrame("map", new Canvas(), new ImageIcon(new BufferedImage(8, 8, 1)));
			JFrame frame = OwnedFrame.getFrame(owned);
			frame.setLocation(100, 100);
			// The head is the content pane's second component, so this cast depends on that order.
			JPanel head = (JPanel) frame.getContentPane().getComponent(1);
			head.getMouseListeners()[0].mousePressed(event(head, MouseEvent.MOUSE_PRESSED, 5, 5));
			// Pressed at (5,5) and dragged to (15,25), the offset (10,20) moves the frame from
			// (100,100) to (110,120).
			head.getMouseMotionListeners()[0].mouseDragged(event(head, MouseEvent.MOUSE_DRAGGED, 15, 25));
			assertEquals(new Point(110, 120), frame.getLocation());
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			// Not displayable means the frame was disposed of, not merely hidden.
			assertFalse(frame.isDisplayable());
		});
	}

	private static MouseEvent event(JPanel source, int id, int x, int y) {
		return new MouseEvent(source, id, 0, 0, x, y, 1, false);
	}
}
