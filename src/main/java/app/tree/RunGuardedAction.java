/*
 * An action that cancels the owner window, asking first when the window holds changes. If
 * isChanged is false, invokeCancel runs at once. Otherwise DialogReporter.askConfirmation is shown
 * with the owner's frame and title, and invokeCancel runs only when that call returns false.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunGuardedAction extends AbstractAction {
   private static final String actionName;
   final TreeTableWindow owner;

   static {
      // Decodes the action name key
      char[] charVec = "".toCharArray();
      int idx = 0;
      if (charVec.length > 0) do {
         int actionKey;
         switch (idx % 7) {
            case 0 :
               actionKey = 114;
               break;
            case 1 :
               actionKey = 99;
               break;
            case 2 :
               actionKey = 57;
               break;
            case 3 :
               actionKey = 88;
               break;
            case 4 :
               actionKey = 25;
               break;
            case 5 :
               actionKey = 68;
               break;
            default :
               actionKey = 108;
         }
         charVec[idx] = (char)(charVec[idx] ^ (9 ^ actionKey));
         idx++;
      } while (idx < charVec.length);
      actionName = new String(charVec).intern();
   }

   RunGuardedAction(TreeTableWindow owner) {
      super();
      this.owner = owner;
      TextUtil.configure(this, actionName);
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The || short-circuits, so the dialog appears only for a changed window; a true answer from
      // askConfirmation leaves the window open as it is.
      if (!this.owner.isChanged() || !DialogReporter.askConfirmation(TreeTableWindow.getFrame(this.owner), TreeTableWindow.getTitle(this.owner))) {
         TreeTableWindow.invokeCancel(this.owner);
      }
   }
}
