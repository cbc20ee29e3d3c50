package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Convenience subclass to make a {@link JScrollPane} with appropriate sizing.
 */
class RegistryScrollPane extends JScrollPane {

   final LeafTreePanel panel;

   final ClickAction owner;


   RegistryScrollPane(ClickAction owner, Component view, LeafTreePanel panel) {
      super(view);
      this.owner = owner;
      this.panel = panel;
   }

   public Dimension getPreferredSize() {
      return Flags.fitSize(this.panel, 50);
   }
}
