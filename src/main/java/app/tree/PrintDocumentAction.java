/*
 * Gives a printer job the window's title and a page that draws the frame's live content pane, then
 * prints only when the user confirms the print dialog.
 */
package app.tree;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * Prints the main window's content, scaled to fit the page, on a printer that the user chooses.
 */
class PrintDocumentAction extends ActionBase {
    final MainWindow host;

    PrintDocumentAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        Component content = MainWindow.getFrame(host).getContentPane();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(MainWindow.getTitle(host));
        job.setPrintable((graphics, format, page) -> {
            // Only page 0 exists; any later index ends the job.
            if (page > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            Graphics2D g = (Graphics2D) graphics;
            g.translate(format.getImageableX(), format.getImageableY());
            // The scale is capped at 1, so content shrinks to fit but is never enlarged; a
            // 1200x800 pane on a 600x700 printable area gives min(1, min(0.5, 0.875)) = 0.5.
            double scale = Math.min(1.0, Math.min(format.getImageableWidth() / content.getWidth(),
                    format.getImageableHeight() / content.getHeight()));
            g.scale(scale, scale);
            content.printAll(g);
            return Printable.PAGE_EXISTS;
        });
        if (job.printDialog()) {
            job.print();
        }
    }
}
