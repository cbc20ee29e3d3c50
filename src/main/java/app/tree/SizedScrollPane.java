/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given
 * SingleItemTreePanel and 50, not from its view; the SelectionMouseListener is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedScrollPane
extends JScrollPane {
   final SingleItemTreePanel sizeSource;
   final SelectionMouseListener owner;

   SizedScrollPane(SelectionMouseListener selectionMouseListener, Component component, SingleItemTreePanel singleItemTreePanel) {
      super(component);
      this.owner = selectionMouseListener;
      this.sizeSource = singleItemTreePanel;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
