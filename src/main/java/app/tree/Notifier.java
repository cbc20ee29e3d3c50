package app.tree;

/** Tells the user of a step of the start-up, in the log window. */
final class Notifier {
    private Notifier() {
    }

    static void show(String message) {
        // Every message is logged at INFO level.
        LogConsole.refreshMenuAndLog(LogLevel.INFO, message);
    }
}
