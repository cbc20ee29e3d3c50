package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/** The scroll pane of a selection command's chooser (see {@link CommandDispatcher}), sized by its ItemTreePanel4. */
class NodeChooserPanel
extends JScrollPane {
   final ItemTreePanel4 sizeSource;

   NodeChooserPanel(Component component, ItemTreePanel4 sizeSource) {
      super(component);
      this.sizeSource = sizeSource;
   }

   @Override
   public Dimension getPreferredSize() {
      // The size comes from sizeSource, not from the scrolled component's own preferred size.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
