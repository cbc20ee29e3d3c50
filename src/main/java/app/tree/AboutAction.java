/*
 * Builds a short about text and shows it on the screen where the owning window sits. Each
 * package-private constructor turns one kind of main window into a Component. It hands that
 * Component to the private constructor, which keeps it so that actionPerformed can later read its
 * graphics configuration.
 */
package app.tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * Tells about the program in a HelpDialog on the screen of the window it belongs to: its title, version and
 * edition, and the file it runs from.
 */
public class AboutAction extends AbstractAction {
    private final Component window;

    AboutAction(MainFrame3 owner) {
        this(MainFrame3.getFrame(owner));
    }

    AboutAction(MainWindow3 owner) {
        this(MainWindow3.getFrame(owner));
    }

    AboutAction(MainFrame owner) {
        this(MainFrame.getFrame(owner));
    }

    AboutAction(MainWindow owner) {
        this(MainWindow.getFrame(owner));
    }

    AboutAction(TreeViewFrame owner) {
        this(TreeViewFrame.getFrame(owner));
    }

    AboutAction(MainFrame2 owner) {
        this(owner.frame);
    }

    AboutAction(MainWindow2 owner) {
        this(MainWindow2.getFrame(owner));
    }

    private AboutAction(Component window) {
        this.window = window;
        TextUtil.initAction(this, null, Display.getTitle(), null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        StringBuilder text = new StringBuilder();
        // Only the last name of the program's current path is shown, not the whole path.
        for (String line : new String[] { Display.getTitle(), Versions.getVersion(), Display.getLabel(),
                new File(TextUtil.currentPath()).getName() }) {
            // A null or empty value is skipped, so for example a missing version gives three
            // lines, not a blank one.
            if (line != null && !line.isEmpty()) {
                text.append(line).append('\n');
            }
        }
        // The dialog opens on the owner's screen, found through its graphics configuration.
        new HelpDialog(Display.getTitle(), text.toString(), window.getGraphicsConfiguration()).send();
    }
}
