/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given GroupTree2
 * and 50, not from its view; the TagPicker is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedTaskScrollPane
extends JScrollPane {
   final GroupTree2 sizeSource;
   final TagPicker owner;

   SizedTaskScrollPane(TagPicker tagPicker, Component component, GroupTree2 groupTree2) {
      super(component);
      this.owner = tagPicker;
      this.sizeSource = groupTree2;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
