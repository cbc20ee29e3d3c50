/*
 * On a double click, merges the attribute settings of the owning login form's tags into one
 * SettingsBlock and shows them in a TablePanel2 inside a RequestSender dialog. The dialog's
 * message is built from a format filled with the user and password field texts. If the dialog is
 * accepted, the edited data goes back to the form and the form is marked unsaved. All form state
 * is reached through LoginForm's static accessors, so the listener holds nothing but its owner.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    /**
     * Decoded once in the static block below and filled by String.format in mouseClicked, with the
     * user field text first and the password field text second.
     */
    private static final String messageFormat;

    static {
        // XOR-encoded message format
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mix;
            switch (index % 7) {
                case 0:
                    mix = 87;
                    break;
                case 1:
                    mix = 118;
                    break;
                case 2:
                    mix = 77;
                    break;
                case 3:
                    mix = 48;
                    break;
                case 4:
                    mix = 71;
                    break;
                case 5:
                    mix = 113;
                    break;
                default:
                    mix = 85;
                    break;
            }
            // Each char is XORed with 70 combined with one of seven mix values chosen by its
            // position modulo 7, so the eighth char reuses the first char's mix.
            chars[index] = (char) (chars[index] ^ (70 ^ mix));
            index++;
        } while (index < chars.length);
        messageFormat = new String(chars).intern();
    }
    
    final LoginForm owner;

    private DoubleClickListener(final LoginForm loginForm) {
        this.owner = loginForm;
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        final int flags = NodeGroup.getInverseFlag();
        // Single clicks do nothing; only the second and later clicks of a sequence open the
        // dialog.
        if (event.getClickCount() < 2) {
            return;
        }
        final SettingsBlock innerTable = new SettingsBlock();
        for (final TreeNode5 tag2 : LoginForm.getTagSource(this.owner).getTags()) {
            innerTable.mergeFrom(tag2.getAttributes());
            // A nonzero flag stops the merge after the first tag's attributes.
            if (flags != 0) {
                break;
            }
        }
        final TablePanel2 tablePanel = new TablePanel2(LoginForm.getSourceData(this.owner), innerTable, LoginForm.getLabels(this.owner));
        final String format = String.format(messageFormat, LoginForm.getUserField(this.owner).getText(), LoginForm.getPasswordField(this.owner).getText());
        // A result of 0 counts as acceptance; only then is the panel's data source stored, the
        // keys reapplied and the form flagged unsaved, in that order.
        if (new RequestSender(format, tablePanel.buildPanel(), TextUtil.configurationOf(event)).showDialog() == 0) {
            LoginForm.setDataSource(this.owner, tablePanel.getDataSource());
            LoginForm.applyKeys(this.owner, LoginForm.getKeyLabels(this.owner), LoginForm.getSourceData(this.owner));
            LoginForm.setUnsaved(this.owner, true);
        }
    }
    
    DoubleClickListener(final LoginForm loginForm, final SelectionMouseListener2 selectionMouseListener2) {
        this(loginForm);
    }
}
