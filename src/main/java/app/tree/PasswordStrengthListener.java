/*
 * Reacts to keys typed in the prompt's first-entry fields by mapping which of the two fields are
 * non-empty to a state code. Only when that code differs from the stored one does it set the
 * matching hint text. The state is read and written through PasswordPrompt's static accessors.
 */
package app.tree;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/** Updates the hint label according to which of the two passwords are filled in. */
class PasswordStrengthListener implements KeyListener {
    final PasswordPrompt prompt;

    PasswordStrengthListener(final PasswordPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void keyTyped(final KeyEvent keyEvent) {
        final boolean bypass = KeyFile.isGuardDisabled();
        final char[] primary = PasswordPrompt.getPrimaryField(prompt).getPassword();
        int newState;
        compute: {
            // When KeyFile.isGuardDisabled() is false, the mapping is: both fields empty gives 0,
            // only the second filled gives 2, only the first filled gives 10, and both filled
            // gives 12.
            if (primary.length == 0) {
                if (PasswordPrompt.getSecondaryField(prompt).getPassword().length == 0) {
                    newState = 0;
                    if (!bypass) {
                        break compute;
                    }
                }
                newState = 2;
                if (!bypass) {
                    break compute;
                }
            }
            if (PasswordPrompt.getSecondaryField(prompt).getPassword().length == 0) {
                newState = 10;
                if (bypass) {
                    newState = 12;
                }
            } else {
                newState = 12;
            }
        }
        // Comparing with the stored code leaves the label alone when nothing changes. For example,
        // typing a second character into the first field keeps the code at 10 and does not touch
        // the text.
        if (newState != PasswordPrompt.getState(prompt)) {
            if (newState == 0) {
                PasswordPrompt.getHintLabel(prompt).setText(PasswordPrompt.getEmptyHint());
            }
            if (newState == 2) {
                PasswordPrompt.getHintLabel(prompt).setText(PasswordPrompt.getWeakHint());
            }
            if (newState == 10) {
                PasswordPrompt.getHintLabel(prompt).setText(PasswordPrompt.getMediumHint());
            }
            if (newState == 12) {
                PasswordPrompt.getHintLabel(prompt).setText(PasswordPrompt.getStrongHint());
            }
        }
        PasswordPrompt.setState(prompt, newState);
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent) {
        // unused
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
        // unused
    }
}
