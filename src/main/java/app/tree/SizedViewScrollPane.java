/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given
 * ItemTreePanel4 and 50, not from its view; the OverviewRenderer is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedViewScrollPane
extends JScrollPane {
   final ItemTreePanel4 sizeSource;
   final OverviewRenderer owner;

   SizedViewScrollPane(OverviewRenderer overviewRenderer, Component component, ItemTreePanel4 itemTreePanel4) {
      super(component);
      this.owner = overviewRenderer;
      this.sizeSource = itemTreePanel4;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
