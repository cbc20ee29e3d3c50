/*
 * Paints the usual background, then lets OwnedFrame.paintFrame draw the owner's content on top.
 */
package app.tree;

import java.awt.Graphics;

import javax.swing.JPanel;

class ScenePanel extends JPanel {

	final OwnedFrame owner;

	ScenePanel(OwnedFrame owner) {
		this.owner = owner;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		OwnedFrame.paintFrame(owner, graphics);
	}
}
