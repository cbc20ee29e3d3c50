/*
 * Registers focused-component shortcuts on Swing components and classifies control-key events as
 * plus or minus presses. Each bind method builds a KeyStroke, either from a text description in
 * keyNames or from a letter combined with the platform menu-shortcut mask. It then registers the
 * listener with a keyNames entry as the action command. The static block must fill keyNames before
 * any of these methods use an index.
 */
package app.tree;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KeyShortcuts {
    private final static String keyNames[];

    static {
        // strings are stored XOR-scrambled in two blocks of length-prefixed chunks
        String[] strings = new String[10];
        Arrays.fill(strings, "");
        int i = 0;
        String[] encodedParts = { "", "" };
        int[] firstLengths = { 3, 8 };
        int[] decodeKeys = { 60, 108 };
        int[] decodingChars = { 95, 121, 98, 123, 33, 111, 79 };
        for (int part = 0; part < encodedParts.length; part++) {
            String encodedPart = encodedParts[part];
            int encodedLength = encodedPart.length();
            int c = firstLengths[part];
            int decodeOffset = 0;
            while (encodedLength > 0) {
                char[] charArr = encodedPart.substring(decodeOffset, decodeOffset + c).toCharArray();
                int j = 0;
                do {
                    charArr[j] = (char) (charArr[j] ^ (decodeKeys[part] ^ decodingChars[j % 7]));
                    j++;
                } while (j < charArr.length);
                strings[i++] = new String(charArr).intern();
                decodeOffset += c;
                if (decodeOffset >= encodedLength) {
                    break;
                }
                c = encodedPart.charAt(decodeOffset);
                decodeOffset++;
            }
        }
        keyNames = strings;
    }


    /**
     * KeyStroke.getKeyStroke(String) returns null for a description it cannot parse, which is why
     * callers check for null.
     */
    private static KeyStroke defaultStroke() {
        return KeyStroke.getKeyStroke(keyNames[3]);
    }

    private static KeyStroke alternateStroke() {
        return KeyStroke.getKeyStroke(keyNames[4]);
    }

    public static void bindKeys(JComponent c, ActionListener l) {
        final int mode = DialogReporter.getMode();

        // When isPrefixMatchB is true, the alternate stroke is bound first. A non-zero mode then
        // skips the default stroke; otherwise both strokes reach the same listener under different
        // commands.
        if (SystemProperties.isPrefixMatchB()) {
            KeyStroke k = alternateStroke();
            if (k != null) {
                c.registerKeyboardAction(l, keyNames[1], k, JComponent.WHEN_FOCUSED);
            }
            if (mode != 0)
                return;
        }

        KeyStroke k2 = defaultStroke();
        if (k2 != null) {
            c.registerKeyboardAction(l, keyNames[7], k2, JComponent.WHEN_FOCUSED);
        }
    }

    /**
     * Like bindSave, bindPaste and bindCut, it uses WHEN_FOCUSED, so the shortcut fires only while
     * c has keyboard focus. The keyNames entry becomes the ActionEvent command the listener
     * receives.
     */
    public static void bindCopy(JComponent c, ActionListener l) {
        KeyStroke k = getControlStroke('C');
        if (k != null) {
            c.registerKeyboardAction(l, keyNames[9], k, JComponent.WHEN_FOCUSED);
        }
    }

    public static void bindSave(JComponent c, ActionListener l) {
        KeyStroke k = getControlStroke('S');
        if (k != null) {
            c.registerKeyboardAction(l, keyNames[8], k, JComponent.WHEN_FOCUSED);
        }
    }

    public static void bindPaste(JComponent c, ActionListener l) {
        KeyStroke k = getControlStroke('V');
        if (k != null) {
            c.registerKeyboardAction(l, keyNames[6], k, JComponent.WHEN_FOCUSED);
        }
    }

    public static void bindCut(JComponent c, ActionListener l) {
        KeyStroke k = getControlStroke('X');
        if (k != null) {
            c.registerKeyboardAction(l, keyNames[0], k, JComponent.WHEN_FOCUSED);
        }
    }

    /**
     * The toolkit reports Ctrl on most platforms and Command on macOS, so these shortcuts follow
     * platform convention.
     */
    private static int getMenuMask() {
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }

    /**
     * Get the KeyStroke for the given menu-shortcut+(key).
     */
    public static KeyStroke getControlStroke(final char key) {
        // If building the modified stroke throws, this falls back to a plain typed-character
        // stroke with no modifier.
        try {
            return KeyStroke.getKeyStroke(getKeyCode(key), getMenuMask(), false);
        } catch (Exception ex) {
            return KeyStroke.getKeyStroke(key);
        }
    }

    /**
     * Get the VK code for the given key.
     */
    private static int getKeyCode(final char key) {
        // A letter outside these eight leaves 0, the value of KeyEvent.VK_UNDEFINED, so the caller
        // gets a stroke with an undefined key rather than an exception.
        int keyCode = 0;
        switch (key) {
            case 'C':
                keyCode = KeyEvent.VK_C;
                break;
            case 'F':
                keyCode = KeyEvent.VK_F;
                break;
            case 'Q':
                keyCode = KeyEvent.VK_Q;
                break;
            case 'S':
                keyCode = KeyEvent.VK_S;
                break;
            case 'V':
                keyCode = KeyEvent.VK_V;
                break;
            case 'X':
                keyCode = KeyEvent.VK_X;
                break;
            case 'Y':
                keyCode = KeyEvent.VK_Y;
                break;
            case 'Z':
                keyCode = KeyEvent.VK_Z;
                break;
        }
        return keyCode;
    }

    /**
     * Only control combinations count. '=' is accepted too because on US layouts '+' shares its
     * key, so an unshifted press still matches. keyNames[2] is compared to the key's display text,
     * ignoring case.
     */
    public static boolean isPlusKey(KeyEvent evt) {
        if (!evt.isControlDown()) {
            return false;
        }
        char c = evt.getKeyChar();

        if (c == '+') {
            return true;
        }
        if (KeyEvent.getKeyText(evt.getKeyCode()).equalsIgnoreCase(keyNames[2])) {
            return true;
        }
        if (c == '=') {
            return true;
        }
        return false;
    }


    /**
     * Mirrors isMinusKey's logic: control must be down, then either the '-' character or a key
     * whose display text equals keyNames[5], ignoring case.
     */
    public static boolean isMinusKey(KeyEvent evt) {
        if (!evt.isControlDown()) {
            return false;
        }
        char c = evt.getKeyChar();
        if (c == '-') {
            return true;
        }
        if (KeyEvent.getKeyText(evt.getKeyCode()).equalsIgnoreCase(keyNames[5])) {
            return true;
        }
        return false;
    }

}
