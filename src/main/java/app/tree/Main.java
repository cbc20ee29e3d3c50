package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The start of the program: on the event thread, the start-up profile that the setting apptree.profile names, where
 * one is named (ProfileLoader; its error ends the start), then a main window with no project, or with the project
 * file that the first argument names, and then, while that window stands (a project that cannot be opened closes it),
 * the update check while Display lets it run (on the event thread, as it writes to the log console).
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        // Everything from here on runs on the event thread, including loading the profile and
        // building the window.
        SwingUtilities.invokeLater(() -> {
            GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
            String profile = TextUtil.lookup("apptree.profile");
            if (profile != null) {
                try {
                    new ProfileLoader(profile, gc);
                } catch (Exception e) {
                    DialogReporter.reportError(gc, profile, e);
                    // The start ends here, so a failing profile means no main window is opened.
                    return;
                }
            }
            // Only the first argument is read; any further arguments are ignored.
            MainWindow window = new MainWindow(args.length > 0 ? new FileDocument(new File(args[0])) : null, gc);
            // The window is no longer displayable when its project could not be opened, and then
            // no update check is made.
            if (Display.isAutoUpdate() && MainWindow.getFrame(window).isDisplayable()) {
                // Queued as its own task so it runs after this start-up task has finished, still
                // on the event thread.
                SwingUtilities.invokeLater(Main::checkForUpdate);
            }
        });
    }

    /** Asks the update servers about this version; without an answer the program goes on as it is. */
    private static void checkForUpdate() {
        try {
            UpdateChecker.performCheck(Display.getTitle(), TextUtil.versionCode(), null);
        } catch (Exception e) {
            // A failed check is only logged and never stops the program.
            DebugLog.logThrowable(e);
        }
    }

    /** Whether this is the enterprise edition of the program. */
    public static boolean isEnterprise() {
        return Display.isEnterprise();
    }
}
