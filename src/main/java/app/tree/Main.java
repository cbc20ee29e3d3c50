package app.tree;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The start of the program: on the event thread, a main window with no project, or with the project file that the
 * first argument names.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainWindow(args.length > 0 ? new FileDocument(new File(args[0])) : null,
                GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()));
    }

    /** Whether this is the enterprise edition of the program. */
    public static boolean isEnterprise() {
        return Display.isEnterprise();
    }
}
