package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/** Tells which release of the program runs, and of which edition, on the screen of the window it belongs to. */
class ReleaseNotesAction extends AbstractAction {
    private final JFrame owner;

    ReleaseNotesAction(JFrame owner) {
        this.owner = owner;
        // The release text is the action's label.
        TextUtil.initAction(this, null, Versions.getVersion(), null);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The dialog opens on the owner window's screen through its graphics configuration.
        new HelpDialog(Display.getTitle(), Versions.getVersion() + '\n' + Display.getLabel(),
                this.owner.getGraphicsConfiguration()).send();
    }
}
