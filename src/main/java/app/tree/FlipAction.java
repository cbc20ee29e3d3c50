package app.tree;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Lays the main window out from the other side: right to left, or back to left to right.
 */
class FlipAction extends ActionBase {
    final MainWindow host;

    FlipAction(MainWindow window) {
        super(window, null);
        host = window;
    }

    @Override
    void launch(ActionEvent e) throws Exception {
        JFrame frame = MainWindow.getFrame(host);
        // The current side is read from the frame, and the new one is set on the frame and all its
        // descendants.
        frame.applyComponentOrientation(frame.getComponentOrientation().isLeftToRight()
                ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        // Validated so the layout is redone for the new orientation.
        frame.validate();
    }
}
