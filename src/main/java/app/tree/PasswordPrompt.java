/*
 * Shows a modal dialog that collects two passwords, each entered twice, and turns them into a
 * KeyVault. The constructor builds the panel once. askCredentials fills the panel from an existing
 * vault and shows it again until both pairs match. A PasswordStrengthListener on the two
 * first-entry fields changes the hint label's text and records a state code through the static
 * accessors at the bottom. All labels come from a 13-entry string table decoded at class load, and
 * four of those entries are resolved into the hint texts.
 */
package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordPrompt {

    /* ===== Hint labels, decoded once at class load ===== */
    private static String emptyHint;
    private static String weakHint;
    private static String mediumHint;
    private static String strongHint;

    private final String title;
    private final JPasswordField primaryField   = new JPasswordField(40);
    private final JPasswordField primaryConfirm = new JPasswordField(40);
    private final JPasswordField secondaryField   = new JPasswordField(40);
    private final JPasswordField secondaryConfirm = new JPasswordField(40);
    private final JLabel hintLabel = new JLabel(emptyHint);
    private final Component parent;
    /**
     * Last hint code written by the listener: 0, 2, 10 or 12. It starts at 0, which matches the
     * empty hint the label is created with.
     */
    private int state = 0;
    /**
     * Built once and reused on every pass of the dialog loop, so typed text stays in the fields
     * when a mismatch brings the dialog back.
     */
    private final JPanel panel;

    /* ===== Encoded text constants ===== */
    private static final String[] strings;

    static {
        // Strings are stored as length-prefixed chunks in two blobs, each blob with its own key.
        final String[] decoded = new String[13];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Uses the same chunk layout as a single blob. When the first blob ends, the loop switches
        // to a second blob with its own first chunk length and key, and it stops after that second
        // blob.
        int chunkLength = '\u0012';
        int offset = -1;
        int key = 56;
        boolean lastBlob = false;
        while (blobLength > 0) {
            offset++;
            decoded[count++] = unscramble(blob.substring(offset, offset + chunkLength), key);
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0011';
            offset = -1;
            key = 23;
        }
        strings = decoded;
        // Runs after the table is filled, so the hint fields are set before any instance creates
        // its hint label.
        emptyHint = TextUtil.resolve(strings[7]);
        mediumHint = TextUtil.resolve(strings[5]);
        weakHint = TextUtil.resolve(strings[6]);
        strongHint = TextUtil.resolve(strings[3]);
    }

    /**
     * Requires non-empty text, because index 0 is written before the length is checked. The masks
     * repeat every 7 characters.
     */
    private static String unscramble(final String text, final int key) {
        final char[] chars = text.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[i] ^= key ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public PasswordPrompt(final String title, final GraphicsConfiguration configuration) {
        this.title  = title;
        this.parent = TextUtil.parentOf(configuration);
        this.panel  = buildPanel();
    }

    private JPanel buildPanel() {
        // Only the two first-entry fields get the listener, so typing in a confirmation field
        // leaves the hint unchanged.
        final PasswordStrengthListener listener = new PasswordStrengthListener(this);
        primaryField.addKeyListener(listener);
        secondaryField.addKeyListener(listener);

        JPanel panel = new JPanel(new GridLayoutHelper(4, 2));
        panel.add(new JLabel(TextUtil.resolve(strings[2])));
        final FormBuilder leftForm = new FormBuilder();
        // The resolved label text gets a raw, unresolved table entry appended as a suffix.
        leftForm.addField(TextUtil.resolve(strings[10]) + strings[8], primaryField);
        leftForm.addField(TextUtil.resolve(strings[11]) + strings[12], primaryConfirm);
        panel.add(leftForm);
        panel.add(new JLabel(TextUtil.resolve(strings[4])));
        final FormBuilder rightForm = new FormBuilder();
        rightForm.addField(TextUtil.resolve(strings[0]) + strings[12], secondaryField);
        rightForm.addField(TextUtil.resolve(strings[1]) + strings[12], secondaryConfirm);
        panel.add(rightForm);
        panel.add(hintLabel);
        return panel;
    }

    /**
     * Shows the modal dialog, seeded from {@code vault}, until both password
     * pairs match, and returns a new {@link KeyVault} built from them.
     * Cancelling raises {@link ErrorNameKey}.
     */
    public KeyVault askCredentials(final KeyVault vault) throws ErrorNameKey {
        final boolean bypass = KeyFile.isGuardEnabled();
        // Fills both fields of each pair from the vault only when the vault holds passwords.
        // Otherwise the fields keep whatever text they already had.
        if (!vault.hasNoPasswords()) {
            primaryField.setText(vault.getFirstPassword());
            primaryConfirm.setText(vault.getFirstPassword());
            secondaryField.setText(vault.getSecondPassword());
            secondaryConfirm.setText(vault.getSecondPassword());
        }
        DialogReporter.setupDialogDefaults();
        while (true) {
            final int result = JOptionPane.showConfirmDialog(parent, panel,
                    TextUtil.resolve(strings[9]) + " " + title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon());
            if (result == JOptionPane.OK_OPTION) {
                // A mismatch in either pair falls through to the next pass of the loop, and the
                // dialog appears again.
                if (Arrays.equals(primaryField.getPassword(),   primaryConfirm.getPassword())
                        && Arrays.equals(secondaryField.getPassword(), secondaryConfirm.getPassword())) {
                    return new KeyVault(primaryField.getPassword(), secondaryField.getPassword());
                }
            } else if (bypass) {
                // When the guard is enabled, any result other than OK, including closing the
                // window, ends the prompt with ErrorNameKey. Otherwise the dialog is shown again.
                throw new ErrorNameKey();
            }
        }
    }

    /* Package-private accessors used by PasswordStrengthListener. */
    static JPasswordField getPrimaryField(final PasswordPrompt prompt) { return prompt.primaryField; }
    static JPasswordField getSecondaryField(final PasswordPrompt prompt) { return prompt.secondaryField; }
    static int getState(final PasswordPrompt prompt) { return prompt.state; }
    static String getEmptyHint() { return emptyHint; }
    static JLabel getHintLabel(final PasswordPrompt prompt) { return prompt.hintLabel; }
    static String getWeakHint() { return weakHint; }
    static String getMediumHint() { return mediumHint; }
    static String getStrongHint() { return strongHint; }
    /**
     * Stores the new state and returns the value just stored.
     */
    static int setState(final PasswordPrompt prompt, final int newState) { return prompt.state = newState; }
}
