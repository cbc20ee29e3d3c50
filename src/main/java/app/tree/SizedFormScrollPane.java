/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given
 * ItemTreePanel4 and 50, not from its view; the ExportButtonListener is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedFormScrollPane
extends JScrollPane {
   final ItemTreePanel4 sizeSource;
   final ExportButtonListener owner;

   SizedFormScrollPane(ExportButtonListener exportButtonListener, Component component, ItemTreePanel4 itemTreePanel4) {
      super(component);
      this.owner = exportButtonListener;
      this.sizeSource = itemTreePanel4;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
