package app.tree;

import java.awt.Cursor;
import java.awt.Window;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The windows that the program shows, and which of them are busy: a busy window shows the wait cursor until each
 * lock on it is released.
 */
public final class ActiveWindows {
    /**
     * Weak keys: a window that nothing else holds drops out of the set without a call to
     * unregister.
     */
    private static final Set<Window> windows = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Lock counts per window. A window absent here is not busy, so a stored count is never zero.
     */
    private static final Map<Window, Integer> locks = new WeakHashMap<>();

    private ActiveWindows() {
    }

    public static synchronized void register(Window window) {
        if (window != null) {
            windows.add(window);
        }
    }

    public static synchronized void unregister(Window window) {
        windows.remove(window);
    }

    /** Forgets a window that closes, with its locks. */
    public static synchronized void remove(Window window) {
        windows.remove(window);
        // The default cursor is put back only where the window still held locks.
        if (locks.remove(window) != null) {
            window.setCursor(Cursor.getDefaultCursor());
        }
    }

    /** Marks a window busy for the length of a task. */
    public static synchronized void lock(Window window) {
        if (window == null) {
            return;
        }
        int count = locks.getOrDefault(window, 0);
        locks.put(window, count + 1);
        // Only the first lock sets the wait cursor; later locks only raise the count.
        if (count == 0) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static synchronized void unlock(Window window) {
        Integer count = locks.get(window);
        // Unlocking a window that holds no lock does nothing, so the count cannot go below one.
        if (count == null) {
            return;
        }
        // A count of 3 becomes 2. The last unlock removes the entry and restores the default
        // cursor.
        if (count > 1) {
            locks.put(window, count - 1);
        } else {
            locks.remove(window);
            window.setCursor(Cursor.getDefaultCursor());
        }
    }

    /** A window whose task ended is free again. */
    public static void activate(Window window) {
        unlock(window);
    }

    /** A window is busy while a task of it runs. */
    public static void deactivate(Window window) {
        lock(window);
    }

    /** The project of a window changed: the windows that show it show its name and state anew. */
    public static void update(Workspace workspace) {
        if (workspace != null) {
            workspace.getView().update();
        }
        // Repaints each registered window that is still held.
        for (Window window : windows.toArray(new Window[0])) {
            window.repaint();
        }
    }

    public static void markBusy(Window window) {
        lock(window);
    }

    public static void clearBusy(Window window) {
        unlock(window);
    }
}
