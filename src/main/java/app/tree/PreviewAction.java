package app.tree;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;

/**
 * Shows every page of the project, one after the other, as RowDescriber describes them.
 */
class PreviewAction extends ActionBase {
    final MainWindow host;

    PreviewAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        new HelpDialog(MainWindow.getTitle(host), describePages(host), MainWindow.getFrame(host).getGraphicsConfiguration()).send();
    }

    /** The descriptions of the pages of the window's project, one after the other. */
    static String describePages(MainWindow window) {
        RowDescriber describer = new RowDescriber();
        StringBuilder text = new StringBuilder();
        for (ModuleNode page : MainWindow.getDocument(window).getPages().getAllItems()) {
            // Every description ends in a newline, so a project without pages gives empty text.
            text.append(describer.describe(page)).append('\n');
        }
        return text.toString();
    }

    /** Writes the descriptions of the pages to a file that the user chooses, below the heading where one is given. */
    static void writePages(MainWindow window, String heading) throws IOException {
        JFileChooser files = new JFileChooser();
        // A cancelled chooser writes nothing and raises no error.
        if (files.showSaveDialog(MainWindow.getFrame(window)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Written as UTF-8 whatever the platform's default; the file is closed even if describing
        // the pages throws.
        try (PrintWriter out = new PrintWriter(files.getSelectedFile(), StandardCharsets.UTF_8)) {
            if (heading != null) {
                out.println(heading);
            }
            out.print(describePages(window));
        }
    }
}
