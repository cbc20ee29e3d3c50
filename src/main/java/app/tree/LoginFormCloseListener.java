/*
 * Handles a close request on the login form. An unfilled form is cancelled at once. A filled one
 * prompts the user with the form's title: answer 0 submits it, answer 1 cancels it, and any other
 * answer does nothing.
 */
package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginFormCloseListener extends WindowAdapter {
    final LoginForm form;

    private LoginFormCloseListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        int mask = NodeGroup.getInverseFlag();
        if(!LoginForm.isFilled(this.form)) {
            LoginForm.cancel(this.form);
        } else {
            int choice = DialogReporter.askChoice(LoginForm.getTitle(this.form), LoginForm.getFrame(this.form).getGraphicsConfiguration());
            if(choice == 0) {
                LoginForm.submit(this.form);
                if(mask == 0) {
                    return;
                }
            }

            if(choice == 1) {
                LoginForm.cancel(this.form);
            }
        }

    }

    /**
     * The second parameter only selects this constructor and is ignored.
     */
    LoginFormCloseListener(LoginForm form, SelectionMouseListener2 marker) {
        this(form);
    }
}
