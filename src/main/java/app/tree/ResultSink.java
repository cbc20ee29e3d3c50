package app.tree;

/**
 * Traces the estimates that are computed for one context, between begin and end, to the debug log.
 */
public final class ResultSink {
    /**
     * One static context for the whole program: a begin replaces the context before it, whichever
     * thread calls.
     */
    private static ChartErrors current;

    private ResultSink() {
    }

    public static void begin(final ChartErrors context) {
        current = context;
    }

    public static void end() {
        current = null;
    }

    public static void publish(final ChartErrors context, final Interpolator estimate) {
        // The context is compared by identity, and a null context never logs, even after
        // begin(null).
        if (context == current && current != null) {
            DebugLog.logPair(String.valueOf(context), estimate);
        }
    }

    public static void publishItem(final ChartErrors context, final TreeItem2 item, final Interpolator estimate) {
        if (context == current && current != null) {
            DebugLog.logPair(String.valueOf(item), estimate);
        }
    }
}
