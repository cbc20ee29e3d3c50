/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given JPanel and
 * 50, not from its view; the CheckTreeDialog is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class SizedPanelViewScrollPane
extends JScrollPane {
   final JPanel panel;
   final CheckTreeDialog owner;

   SizedPanelViewScrollPane(CheckTreeDialog checkTreeDialog, Component component, JPanel jPanel) {
      super(component);
      this.owner = checkTreeDialog;
      this.panel = jPanel;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.panel, 50);
   }
}
