/*
 * Swing version of PasswordPrompt2. A static initializer unpacks two masked strings into a 13-slot
 * label table and looks up the texts used for labels and the dialog title. The constructor builds
 * the form panels once. Each readPassword call shows a modal OK/Cancel dialog holding the bottom
 * panel's confirm field. It returns a copy of the typed characters and throws ErrorNameKey when
 * the user does not choose OK.
 */
package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/** Shows a dialog to collect a password when GUI mode is available. */
public class GuiPasswordPrompt extends PasswordPrompt2 {
    private final JPasswordField keyField = new JPasswordField(40);
    private final JPasswordField keyConfirmField = new JPasswordField(40);
    private final JPasswordField altKeyField = new JPasswordField(40);
    private final JPasswordField altKeyConfirmField = new JPasswordField(40);
    private final JPasswordField confirmField = new JPasswordField(40);
    private final JLabel statusLabel;
    private final Component parent;
    private final String dialogTitle;
    private JPanel bottomPanel;
    private JPanel topPanel;
    private int attempts = 0;
    private static String label1Text;
    private static String label2Text;
    private static String label3Text;
    private static String label4Text;
    private char[] password;

    private static final String[] labelTable;

    static {
        // Every slot starts as an empty string, so a slot that neither unpack call fills still
        // gives a non-null value to the lookups below.
        String[] labels = new String[13];
        Arrays.fill(labels, "");
        // The first call fills slots from index 0 and returns the next free index, and the second
        // call continues from there; each call has its own first-piece length and seed.
        int count = unpack("", 4, 63, labels, 0);
        unpack("", 13, 107, labels, count);
        labelTable = labels;
        label1Text = TextUtil.lookup(labelTable[4]);
        label2Text = TextUtil.lookup(labelTable[1]);
        label3Text = TextUtil.lookup(labelTable[0]);
        label4Text = TextUtil.lookup(labelTable[6]);
    }

    public GuiPasswordPrompt(String headerText, GraphicsConfiguration configuration) {
        // The status label starts with label1Text and sits as the last row of the top panel.
        this.statusLabel = new JLabel(label1Text);
        this.dialogTitle = headerText;
        parent = TextUtil.createParent(configuration);
        topPanel = buildTopPanel();
        bottomPanel = buildBottomPanel();
    }

    private JPanel buildTopPanel() {
        // Grid of four rows and two columns: a heading, a LayoutSpecs group with a field and its
        // confirm field, a second heading with its pair, then the status label.
        JPanel panel = new JPanel(new GridLayoutHelper(4, 2));
        panel.add(new JLabel(TextUtil.lookup(labelTable[7])));
        LayoutSpecs specs = new LayoutSpecs();
        // Each row caption is a looked-up text followed by the raw labelTable[2] piece.
        specs.add(TextUtil.lookup(labelTable[3]) + labelTable[2], keyField);
        specs.add(TextUtil.lookup(labelTable[5]) + labelTable[2], keyConfirmField);
        panel.add(specs);
        panel.add(new JLabel(TextUtil.lookup(labelTable[11])));
        specs = new LayoutSpecs();
        specs.add(TextUtil.lookup(labelTable[3]) + labelTable[2], altKeyField);
        specs.add(TextUtil.lookup(labelTable[10]) + labelTable[2], altKeyConfirmField);
        panel.add(specs);
        panel.add(statusLabel);
        return panel;
    }

    private JPanel buildBottomPanel() {
        LayoutSpecs panel = new LayoutSpecs();
        // The bottom panel has just one row, the confirm field, and readPassword reads only that
        // field.
        panel.add(TextUtil.lookup(labelTable[8]) + labelTable[9], confirmField);
        return panel;
    }

    /** Shows the password dialog once and returns a copy of what was typed. */
    @Override
    public char[] readPassword() throws ErrorNameKey {
        DialogReporter.setupDialogDefaults();

        // showConfirmDialog blocks until the dialog closes. The title is a looked-up prefix, a
        // space, and the header text given to the constructor.
        int response = JOptionPane.showConfirmDialog(parent, bottomPanel, TextUtil.lookup(labelTable[12]) + " "
                + dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon());
        try {

            // The field is read and cleared before the response is checked, so a cancelled dialog
            // also leaves the field empty for the next call.
            this.password = confirmField.getPassword();
            confirmField.setText("");
            if (response != JOptionPane.OK_OPTION) {
                throw new ErrorNameKey();
            }

        } catch (ErrorNameKey userCancelled) {
            throw userCancelled;
        }
        // A clone is returned, so a caller that wipes its array leaves the stored password field
        // untouched.
        return copyChars(this.password);
    }

    private char[] copyChars(char[] source) {
        if (source == null) {
            return null;
        }

        return source.clone();
    }

    /**
     * Splits a packed text into pieces, each prefixed by its length, and unmasks them into the target.
     * Returns the next free index of the target.
     */
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        // The first piece takes firstLength chars from index 0. The char after each piece gives
        // the next piece's length as its numeric code, and the next piece starts right after that
        // length char. Trace with firstLength 4: start goes from -1 to 0, substring(0,4), start
        // becomes 4, length = charAt(4), then start 5, substring(5, 5 + length).
        int pieceLength = firstLength;
        int start = -1;
        // An empty packed string skips the loop, and count comes back unchanged with no slot
        // written.
        while (packed.length() > 0) {
            start++;
            target[count++] = unmask(packed.substring(start, start + pieceLength), seed);
            start += pieceLength;
            // Parsing stops once the index reaches the end, so the last piece needs no trailing
            // length char.
            if (start >= packed.length()) {
                return count;
            }
            pieceLength = packed.charAt(start);
        }
        return count;
    }

    /** Reverses the character masking applied to one stored piece. */
    private static String unmask(String masked, int seed) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 53;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 35;
                    break;
                default:
                    key = 108;
                    break;
            }
            // Same self-inverse XOR as before, but the base value is the caller's seed, so the two
            // unpack calls use different masks.
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

}
