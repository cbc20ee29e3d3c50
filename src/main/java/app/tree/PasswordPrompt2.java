/*
 * Base for password input. create returns the console prompt in a headless environment and the
 * Swing dialog otherwise, and callers then use only readPassword.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

/** Gets a password from whatever source the current environment supports. */
public abstract class PasswordPrompt2 {
    public abstract char[] readPassword() throws ErrorNameKey;

    /**
     * fileName becomes part of the dialog title; the console prompt does not use it.
     */
    public static PasswordPrompt2 create(String fileName,
            GraphicsConfiguration configuration) {
        if (GraphicsEnvironment.isHeadless()) {
            return new ConsolePasswordPrompt();
        }

        return new GuiPasswordPrompt(fileName, configuration);
    }
}
