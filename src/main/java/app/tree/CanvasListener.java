package app.tree;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Lays the diagram of a DiagramWindow out anew whenever its window comes to the front, so that it shows the links of now. */
class CanvasListener extends WindowAdapter {
    final DiagramWindow owner;

    CanvasListener(DiagramWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        // Runs on every activation, so links edited in other windows show once this window is in
        // front again.
        owner.layoutAll();
    }
}
