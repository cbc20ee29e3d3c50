/*
 * Scroll pane that, after painting its children, draws the OwnedFrame overlay centred at half its
 * width and height when FeatureFlags reports level 5.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;

class OverlayScrollPane
extends JScrollPane {
   final OwnedFrame overlay;

   OverlayScrollPane(OwnedFrame ownedFrame, Component component) {
      super(component);
      this.overlay = ownedFrame;
   }

   @Override
   protected void paintChildren(Graphics graphics) {
      // Children are painted first, so the overlay lands on top of the scrolled content.
      super.paintChildren(graphics);
      if (FeatureFlags.getLevel() == 5) {
         OwnedFrame.drawOverlay(this.overlay, graphics, this.getWidth() / 2, this.getHeight() / 2);
      }
   }
}
