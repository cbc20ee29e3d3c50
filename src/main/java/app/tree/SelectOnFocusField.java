package app.tree;

import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A specialized {@link JTextField} that selects its content when it gains
 * focus while the associated {@link SelectOnFocus} is armed, and then disarms
 * it.
 */
class SelectOnFocusField extends JTextField {

   final SelectOnFocus owner;


   SelectOnFocusField(SelectOnFocus owner) {
      super();
      this.owner = owner;
   }

   protected void processFocusEvent(FocusEvent event) {
      super.processFocusEvent(event);
      if(SelectOnFocus.isArmed(this.owner) && event.getID() == 1004) {
         this.selectAll();
         SelectOnFocus.setArmed(this.owner, false);
      }
   }
}
