package app.tree;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Shows the wait cursor on a project's window while a computation that was marked active keeps the event thread
 * busy for longer than a moment, and takes it off once the event thread is free again.
 */
public class WindowWatchdog extends Thread {
    /**
     * Milliseconds of busy time before the wait cursor shows. The loop checks every 200 ms, so it
     * appears 400 to 600 ms after markActive.
     */
    private static final long DELAY = 400;
    private volatile Window window;
    private volatile long activeSince;
    private Window busyWindow;

    public WindowWatchdog(Window window) {
        super(WindowWatchdog.class.getSimpleName());
        this.window = window;
        this.setDaemon(true);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /** Marks the start of a computation; the event thread marks its end when it next runs its queue. */
    public void markActive() {
        // While a computation is still marked, no second idle check is queued; the one already
        // queued ends both.
        if (this.activeSince != 0) {
            return;
        }
        this.activeSince = System.currentTimeMillis();
        // The queued call runs only once the event thread has finished its current work, so its
        // running marks the thread free again.
        SwingUtilities.invokeLater(this::markIdle);
    }

    /**
     * Synchronized with markBusy, so busyWindow is set and cleared in one order between the
     * watchdog and the event thread.
     */
    private synchronized void markIdle() {
        this.activeSince = 0;
        Window busy = this.busyWindow;
        if (busy != null) {
            this.busyWindow = null;
            busy.setCursor(Cursor.getDefaultCursor());
        }
    }

    private synchronized void markBusy() {
        long since = this.activeSince;
        Window w = this.window;
        if (since != 0 && this.busyWindow == null && w != null && System.currentTimeMillis() - since >= DELAY) {
            // Kept so the default cursor goes back on this window even if setWindow has changed
            // the window since.
            this.busyWindow = w;
            w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(DELAY / 2);
                this.markBusy();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the loop ends and so does the thread.
            Thread.currentThread().interrupt();
        }
    }
}
