package app.tree;

/** Stamps for content versions: the current time in milliseconds, later than every stamp given before. */
public final class Clock {

    private static long last;

    private Clock() {
    }

    /**
     * Synchronized, so two threads never get the same stamp.
     */
    public static synchronized long now() {
        // A clock that stands still or goes back still gives rising stamps. Two calls at 1000 ms
        // give 1000 and 1001.
        last = Math.max(System.currentTimeMillis(), last + 1);
        return last;
    }
}
