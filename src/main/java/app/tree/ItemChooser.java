package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/** The scroll pane of a selection command's chooser (see {@link CommandDispatcher}), sized by its SingleItemTreePanel. */
class ItemChooser
extends JScrollPane {
   final SingleItemTreePanel sizeSource;

   ItemChooser(Component component, SingleItemTreePanel sizeSource) {
      super(component);
      this.sizeSource = sizeSource;
   }

   @Override
   public Dimension getPreferredSize() {
      // Sized from the tree panel rather than from the component the pane scrolls, so the pane
      // follows the panel.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
