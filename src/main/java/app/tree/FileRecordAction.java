package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Writes the project's report from the template that a record file names, into a file that the user chooses: an XML
 * template (one that begins with a tag) through ReportExporter3, any other through ColorSchemeExporter.
 */
class FileRecordAction extends AbstractAction {
    private final JFrame frame;
    private final Workspace document;
    private final FileRecord record;

    FileRecordAction(JFrame frame, Workspace document, FileRecord record) {
        this.frame = frame;
        this.document = document;
        this.record = record;
        TextUtil.initAction(this, null, record.title, record.toString());
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            File output = this.document.getSourceHolder().chooseSaveFile(this.document, this.record.title,
                    this.frame.getGraphicsConfiguration());
            // A null file means the user cancelled, and nothing is written.
            if (output == null) {
                return;
            }
            // Only the first byte decides. A template that begins with whitespace, or an empty
            // one, goes to ColorSchemeExporter.
            if (isXml(this.record.file)) {
                new ReportExporter3(this.document, output, this.record.file).export(null);
            } else {
                new ColorSchemeExporter(this.document, output, this.record.file).export(null);
            }
        } catch (Exception e) {
            // Any failure, including an unreadable template, is shown in a dialog titled with the
            // record's title.
            DialogReporter.reportError(this.record.title, e);
        }
    }

    private static boolean isXml(File template) throws Exception {
        try (InputStream in = new FileInputStream(template)) {
            return in.read() == '<';
        }
    }
}
