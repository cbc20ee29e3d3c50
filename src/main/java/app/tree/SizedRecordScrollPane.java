/*
 * Scroll pane whose preferred size comes from Flags.preferredSize applied to the given SearchModel
 * and 50, not from its view; the RecordSearchView is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class SizedRecordScrollPane
extends JScrollPane {
   final SearchModel sizeSource;
   final RecordSearchView owner;

   SizedRecordScrollPane(RecordSearchView recordSearchView, Component component, SearchModel searchModel) {
      super(component);
      this.owner = recordSearchView;
      this.sizeSource = searchModel;
   }

   @Override
   public Dimension getPreferredSize() {
      // Computed again on every layout pass.
      return Flags.preferredSize(this.sizeSource, 50);
   }
}
