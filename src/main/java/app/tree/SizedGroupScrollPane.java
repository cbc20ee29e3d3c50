/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given
 * FilteredNodeTree and 50, not from its view; the ClearButtonListener is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedGroupScrollPane
extends JScrollPane {
   final FilteredNodeTree sizeSource;
   final ClearButtonListener owner;

   SizedGroupScrollPane(ClearButtonListener clearButtonListener, Component component, FilteredNodeTree filteredNodeTree) {
      super(component);
      this.owner = clearButtonListener;
      this.sizeSource = filteredNodeTree;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
