package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/** The scroll pane of a selection command's chooser (see {@link CommandDispatcher}), sized by its FilteredNodeTree. */
class SelectionPanel
extends JScrollPane {
   final FilteredNodeTree sizeSource;

   SelectionPanel(Component component, FilteredNodeTree sizeSource) {
      super(component);
      this.sizeSource = sizeSource;
   }

   @Override
   public Dimension getPreferredSize() {
      // The preferred size follows the tree, not the scrolled component; 50 is handed on to
      // Flags.preferredSize.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
