/*
 * Disposes the given frame on the first mouse press over the component it is registered on,
 * whichever button is pressed.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

class DisposeOnPressListener extends MouseAdapter {
    final JFrame frame;
    final SplashThread splash;

    DisposeOnPressListener(SplashThread splash, JFrame frame) {
        this.splash = splash;
        this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        this.frame.dispose();
    }
}
