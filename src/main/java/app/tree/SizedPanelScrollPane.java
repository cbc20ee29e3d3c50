/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given JPanel and
 * 50, not from its view; the OptionsTreeDialog is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SizedPanelScrollPane
extends JScrollPane {
   final JPanel panel;
   final OptionsTreeDialog owner;

   SizedPanelScrollPane(OptionsTreeDialog optionsTreeDialog, Component component, JPanel jPanel) {
      super(component);
      this.owner = optionsTreeDialog;
      this.panel = jPanel;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.panel, 50);
   }
}
