/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given
 * ParseTreePanel and 50, not from its view; the ScenarioListener is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedItemScrollPane
extends JScrollPane {
   final ParseTreePanel sizeSource;
   final ScenarioListener owner;

   SizedItemScrollPane(ScenarioListener scenarioListener, Component component, ParseTreePanel parseTreePanel) {
      super(component);
      this.owner = scenarioListener;
      this.sizeSource = parseTreePanel;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
