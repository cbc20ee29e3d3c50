package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Convenience subclass to make a {@link JScrollPane} with appropriate sizing.
 */
class SearchScrollPane extends JScrollPane {

   final SearchModel model;

   final SearchPanel owner;


   SearchScrollPane(SearchPanel owner, Component view, SearchModel model) {
      super(view);
      this.owner = owner;
      this.model = model;
   }

   public Dimension getPreferredSize() {
      return Flags.fitSize(this.model, 50);
   }
}
