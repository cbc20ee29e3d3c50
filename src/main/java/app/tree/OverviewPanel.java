/*
 * Paints the usual background, then hands the graphics to OverviewRenderer.paintOverview to draw
 * the owner's overview.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class OverviewPanel extends JPanel {

	final OverviewRenderer owner;

	OverviewPanel(OverviewRenderer owner) {
		this.owner = owner;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		OverviewRenderer.paintOverview(owner, graphics);
	}
}
