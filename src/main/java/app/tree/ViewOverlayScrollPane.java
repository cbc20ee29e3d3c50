/*
 * Scroll pane that, after painting its children, draws the OverviewRenderer overlay centred at
 * half its width and height, but only when FeatureFlags reports level 5.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;

class ViewOverlayScrollPane
extends JScrollPane {
   final OverviewRenderer overlay;

   ViewOverlayScrollPane(OverviewRenderer overviewRenderer, Component component) {
      super(component);
      this.overlay = overviewRenderer;
   }

   @Override
   protected void paintChildren(Graphics graphics) {
      // Children are painted first, so the overlay is drawn over the scrolled content.
      super.paintChildren(graphics);
      if (FeatureFlags.getLevel() == 5) {
         OverviewRenderer.paintOverlay(this.overlay, graphics, this.getWidth() / 2, this.getHeight() / 2);
      }
   }
}
