/*
 * Paints the image that OwnedFrame.renderImage makes from the owner's image at 10, 10, after the
 * usual background painting.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class ImagePanel extends JPanel {

	final MousePosition owner;

	ImagePanel(MousePosition owner) {
		this.owner = owner;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		graphics.drawImage(OwnedFrame.renderImage(owner.image), 10, 10, null);
	}
}
