package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DelegatingAction extends AbstractAction {
    final FilterDialog target;

    private static final String lookupKey = decode(
        ""
    );

    DelegatingAction(FilterDialog target) {

        this.target = target;
        
        ActionText.setName(this, lookupKey);       
        
        setEnabled(FilterDialog.isEditable(target));        
    }        
   
    @Override
    public void actionPerformed(ActionEvent e) {           
        
        if ((FilterDialog.hasNewChangesFor(target)) &&          
            DialogReporter.askConfirmation(                        
                FilterDialog.getFrame(target),                          
                FilterDialog.getTitle(target)))                         
        {
            return;                                                         
        }
        FilterDialog.commitFor(target);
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
            chars[i] = (char) (chars[i] ^ (7 ^ key));
        }
        return new String(chars).intern();
    }
}
