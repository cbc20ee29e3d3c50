/*
 * Commits pending changes of a MainFrame4 when triggered, and may ask the user first. The
 * constructor names the action through TextUtil with a key decoded once at class load. It enables
 * the action only when the target reports it is editable.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DelegatingAction extends AbstractAction {
    final MainFrame4 target;

    private static final String lookupKey = decode(
        ""
    );

    DelegatingAction(MainFrame4 target) {

        this.target = target;
        
        TextUtil.setActionName(this, lookupKey);       
        
        // The enabled state is read from the target here, at construction.
        setEnabled(MainFrame4.isEditable(target));        
    }        
   
    @Override
    public void actionPerformed(ActionEvent e) {           
        
        // The && short-circuits, so the dialog is shown only when the target has new changes. If
        // askConfirmation then returns true, the method returns without committing. In every other
        // case it commits.
        if ((MainFrame4.hasNewChangesFor(target)) &&          
            DialogReporter.askConfirmation(                        
                MainFrame4.getFrameOf(target),                          
                MainFrame4.getTitleOf(target)))                         
        {
            return;                                                         
        }
        MainFrame4.commitFor(target);
    }        

    // Reverses the XOR masking applied to the embedded key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 12;
                    break;
                case 5:
                    key = 4;
                    break;
                default:
                    key = 92;
                    break;
            }
            // Each character is XORed with 7 ^ key, where key depends on the index mod 7. For
            // example, index 9 falls on case 2 and is masked with 7 ^ 21 = 18.
            chars[i] = (char) (chars[i] ^ (7 ^ key));
        }
        // intern returns the pooled instance of the decoded text.
        return new String(chars).intern();
    }
}
