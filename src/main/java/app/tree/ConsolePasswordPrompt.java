/*
 * Console version of PasswordPrompt2. It prints a prompt text that unmask recovers when the class
 * loads, then reads one line from standard input and returns it as a char array. Any exception
 * while reading returns null instead of being thrown, and that includes the NullPointerException
 * from toCharArray when input has ended.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads a password from the console when no GUI dialog is available. */
public class ConsolePasswordPrompt extends PasswordPrompt2 {
    private char[] password;

    @Override
    public char[] readPassword() {
        try {
            System.out.print(prompt);
            // The line's characters are cloned into the password field, and that same clone is
            // returned, so the caller and this object hold one shared array.
            this.password = copyChars(new BufferedReader(new InputStreamReader(System.in)).readLine()
                    .toCharArray());

            return password;

        } catch (Exception err) {
            return null;
        }
    }

    private char[] copyChars(char[] source) {
        if (source == null) {
            return null;
        }

        return source.clone();
    }

    private static final String prompt = unmask("");

    /** Reverses the character masking applied to stored text. */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 19;
                    break;
                case 4:
                    key = 3;
                    break;
                case 5:
                    key = 61;
                    break;
                default:
                    key = 94;
                    break;
            }
            // Each char is XORed with 45 combined with a key chosen by position modulo 7, so the
            // pattern repeats every seven characters; applying the same step twice gives back the
            // input.
            chars[index] = (char) (chars[index] ^ (45 ^ key));
        }
        return new String(chars).intern();
    }
}
