package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/** Opens a window (MainWindow3) on the catalogue that a record file names, titled by the record. */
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
        Catalog catalog = this.record.open();
        if (catalog == null) {
            return;
        }
        new MainWindow3(this.document, this.document.addSource(catalog), null, this.record.title,
                this.frame.getGraphicsConfiguration()).showWindow();
    }
}
