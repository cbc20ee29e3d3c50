/*
 * Paints the image that OverviewRenderer.renderImage makes from the owner's image at 10, 10, after
 * the usual background painting.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class OverviewImagePanel extends JPanel {

	final OverviewSource owner;

	OverviewImagePanel(OverviewSource owner) {
		this.owner = owner;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		graphics.drawImage(OverviewRenderer.renderImage(owner.image), 10, 10, null);
	}
}
