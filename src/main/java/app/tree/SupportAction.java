package app.tree;

import java.awt.event.ActionEvent;

/**
 * Tells what a request for support needs: the program, its version and edition, and the system it runs on.
 */
class SupportAction extends ActionBase {
    final MainWindow host;

    SupportAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        // The main window's screen is passed along, so the dialog can come up on the screen the
        // program is on.
        new HelpDialog(Display.getTitle(), describe(), MainWindow.getFrame(host).getGraphicsConfiguration()).send();
    }

    /** The program's title, version and edition, and the Java and operating system it runs on, a line each. */
    static String describe() {
        // Every part ends with a newline, the last one too; the operating system's name and
        // version share one line.
        return Display.getTitle() + '\n' + Versions.getVersion() + '\n' + Display.getLabel() + '\n'
                + System.getProperty("java.version") + '\n' + System.getProperty("os.name") + ' '
                + System.getProperty("os.version") + '\n';
    }
}
